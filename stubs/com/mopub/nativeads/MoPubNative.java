// Stand-in for the MoPub ads SDK's native loader; not rebuilt. Every request fills with a
// NativeAd of this unit, reported to the listener on the main looper.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    MoPubStaticNativeAdRenderer staticRenderer;

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        staticRenderer = renderer;
    }

    public void registerAdRenderer(FacebookAdRenderer renderer) {
    }

    public void makeRequest(RequestParameters requestParameters) {
        handler.post(() -> {
            if (listener != null) {
                listener.onNativeLoad(new NativeAd(adUnitId, this));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
