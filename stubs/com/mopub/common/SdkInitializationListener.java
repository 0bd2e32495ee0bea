// Stand-in for the MoPub ads SDK's initialization listener; not rebuilt.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
