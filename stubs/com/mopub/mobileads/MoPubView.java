// Stand-in for the MoPub ads SDK's banner view; not rebuilt. A plain FrameLayout whose every
// load fills, reported to the listener on the main looper.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdListener listener;

    public enum MoPubAdSize { HEIGHT_50, HEIGHT_90, HEIGHT_250, HEIGHT_280, MATCH_VIEW }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);

        void stop();
    }

    public MoPubView(Context context) {
        super(context);
    }

    /**
     * The id is dropped in this stub, unlike MoPub, which uses it for its ad requests.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void onAdResumeAutoRefresh() {
    }

    public void loadAd(MoPubAdSize adSize) {
        handler.post(() -> {
            if (listener != null) {
                listener.onBannerLoaded(this);
            }
        });
    }

    public void forceRefresh() {
        loadAd(null);
    }

    public void destroy() {
        listener = null;
    }
}
