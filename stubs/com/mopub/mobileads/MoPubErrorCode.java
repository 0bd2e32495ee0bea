// Stand-in for the MoPub ads SDK's error codes; not rebuilt.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
