// Stand-in for the MoPub ads SDK's static native renderer; not rebuilt. It holds the binder
// whose layout AdapterHelper inflates.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {

    final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
