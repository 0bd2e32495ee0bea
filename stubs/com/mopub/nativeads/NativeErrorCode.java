// Stand-in for the MoPub ads SDK's native error codes; not rebuilt.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
