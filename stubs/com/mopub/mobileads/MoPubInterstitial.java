// Stand-in for the MoPub ads SDK's interstitial; not rebuilt. Every load fills, and a shown ad
// plays for 5 s before it is dismissed. Each report reaches the listener on the main looper.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

    private static final long PLAY_MILLIS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private InterstitialAdListener listener;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load reports success in this stub, unlike MoPub, which makes an ad request that can
     * fail through onInterstitialFailed.
     */
    public void load() {
        handler.post(() -> {
            if (listener != null) {
                listener.onInterstitialLoaded(this);
            }
        });
    }

    public boolean show() {
        handler.post(() -> {
            if (listener != null) {
                listener.onInterstitialShown(this);
            }
        });
        handler.postDelayed(() -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        }, PLAY_MILLIS);
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
