// Stand-in for the MoPub ads SDK's native ad; not rebuilt. It remembers the loader that made it,
// whose renderer gives its layout.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {

    private final String adUnitId;
    final MoPubNative loader;
    MoPubNativeEventListener eventListener;

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    NativeAd(String adUnitId, MoPubNative loader) {
        this.adUnitId = adUnitId;
        this.loader = loader;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        eventListener = listener;
    }

    public void destroy() {
        eventListener = null;
    }
}
