// Stand-in for the MoPub ads SDK's conversion tracker; not rebuilt. Nothing is reported.
package com.mopub.mobileads;

import android.content.Context;

public class MoPubConversionTracker {

    public MoPubConversionTracker(Context context) {
    }

    public void reportAppOpen() {
    }
}
