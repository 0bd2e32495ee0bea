/*
 * Shows a MoPub banner in its own window, added through the WindowManager over the activity. The
 * window is placed either at a pixel offset from the top or by a gravity chosen from AdParams.
 * load builds a fresh MoPubView and requests an ad. onBannerLoaded marks the unit loaded in
 * AdManager and either schedules the first show after a start delay or shows again during an
 * active refresh cycle. show attaches the view, arms an auto-close after showTime and starts a
 * refresh loop on a background looper thread. close and expire stop the timers and hand the unit
 * to AdQueue.playCompleted, which resets it and reloads banners after a second.
 */
package com.ad.sdk.ad.formats;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ad.sdk.ad.AdManager;
import com.ad.sdk.ad.AdQueue;
import com.ad.sdk.ads.AppUtils;
import com.ad.sdk.ads.ThreadUtils;
import com.ad.sdk.core.session.SessionTimer;
import com.ad.sdk.config.AdParams;
import com.ad.sdk.tracking.EventTracker;
import com.ad.sdk.util.Logger;
import com.ad.sdk.util.NavigationBarUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.AdResponse;

import java.lang.reflect.Field;

public class BannerAd extends BaseAd implements MoPubView.BannerAdListener {

    /**
     * banner 信息
     */
    private MoPubView bannerView;
    /**
     * Created on first use on a background thread that runs its own looper. Refresh tasks run
     * there, and close removes them all.
     */
    private Handler handler;
    /**
     * getBannerSize maps this height to a MoPub size.
     */
    private int bannerHeight;
    /**
     * Above 0, the window sits this many pixels from the top; 0 or less uses the gravities table.
     */
    private int position;
    /**
     * Index into gravities, forced to 0 when AdParams gives a value out of range.
     */
    private int gravityIndex;
    private WindowManager windowManager;
    /**
     * Reused on every show. The flags let touches outside the banner pass to the windows behind it
     * and keep key focus away from the banner.
     */
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout container;
    private final int minuteMillis = 60 * 1000;
    /**
     * Milliseconds before auto-close. 0 disables the timer and also ends the refresh loop.
     */
    private long showTime;
    /**
     * Milliseconds between forced refreshes. 0 or less leaves refreshing to MoPub's autorefresh
     * instead.
     */
    private long refreshTime;
    // -1 表示首次不会自动播放
    private long startShowDelay = -1;

    private AdParams adParams;

    /**
     * The window manager comes from the activity, and the layout params are set only here.
     */
    public BannerAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * AdParams values are minutes and become milliseconds: a showTime of 2 gives 120000. A
     * negative start delay is kept as given and means no timed first show; 0 or more is scaled, so
     * 3 gives 180000.
     */
    public void setAdParams(AdParams adParams) {
        this.adParams = adParams;

        this.gravityIndex = adParams.getGravityIndex();
        if (this.gravityIndex < 0 || this.gravityIndex >= gravities.length) {
            this.gravityIndex = 0;
        }
        this.bannerHeight = adParams.getBannerHeight();

        showTime = adParams.getShowTime() * minuteMillis;
        startShowDelay = adParams.getStartShowDelay();
        if (startShowDelay >= 0) {
            startShowDelay = adParams.getStartShowDelay() * minuteMillis;
        }
        applyTiming(adParams);
    }

    /**
     * Recomputes both durations from minutes. show calls this again, so a showTime zeroed by
     * expire is restored before the next display.
     */
    public void applyTiming(AdParams adParams) {
        showTime = adParams.getShowTime() * minuteMillis;
        refreshTime = adParams.getRefreshTime() * minuteMillis;

        Logger.debug(tag, "setAdParams:", "startShowDelayTime " + startShowDelay);
        Logger.debug(tag, "setAdParams:", "showTime " + showTime);
        Logger.debug(tag, "setAdParams:", "refreshTime " + refreshTime);
    }

    public void setAdPosition(int position) {
        this.position = position;
        Logger.debug(tag, "setAdParams:", "setAdPosition " + position);
    }

    /**
     * Indices 0 and 3 both mean bottom center, 1 means top and 2 means center.
     */
    private final int[] gravities = {Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
            Gravity.TOP,
            Gravity.CENTER,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL};

    /**
     * With a timed refresh, the first refresh is posted to the background handler, and the looper
     * thread is created on first use. Otherwise MoPub's autorefresh is turned on.
     */
    public void startRefresh() {
        if (refreshTime > 0) {
            if (handler != null) {
                handler.postDelayed(refreshTask, refreshTime);
            } else {
                ThreadUtils.runInBackground(() -> {
                    Looper.prepare();
                    handler = new Handler(Looper.myLooper());
                    handler.postDelayed(refreshTask, refreshTime);
                    Looper.loop();
                });
            }
        } else {
            bannerView.setAutorefreshEnabled(true);
        }
    }

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Reschedules only while startShowDelay is -1 and showTime is above 0. expire zeroes
            // showTime and close removes callbacks, which ends the loop. The view is refreshed
            // on the main thread, only while visible.
            if (startShowDelay == -1 && showTime > 0) {
                handler.postDelayed(refreshTask, refreshTime);
                // Runs on the main thread because it touches the view. When the refreshed ad
                // loads, onBannerLoaded can call show, whose second branch re-adds the container.
                ThreadUtils.runOnMain(() -> {
                    if (bannerView != null && isBannerShown()) {
                        bannerView.forceRefresh();
                    }
                });
            }
        }
    };

    /**
     * Destroys any previous view and window first, so each load works on a new MoPubView. The
     * request event id is B_ plus the unit id plus _req.
     */
    @Override
    public void load() {
        super.load();
        destroyView();
        bannerView = new MoPubView(getActivity());
        bannerView.setAdUnitId(getAdUnitId());
        bannerView.setBannerAdListener(this);
        bannerView.setAutorefreshEnabled(true);
        bannerView.onAdResumeAutoRefresh();
        bannerView.loadAd(getBannerSize());

        String eventId = "B_" + getAdUnitId() + "_req";
        EventTracker.getInstance().trackEvent(eventId, null);
    }

    /**
     * Setting startShowDelay to -1 first lets refreshTask reschedule and lets later loads trigger
     * refresh shows.
     */
    public boolean delayShow() {
        startShowDelay = -1;
        Logger.debug(tag, "delayShow:", "show");
        return show();
    }

    @Override
    public boolean show() {
        // First branch: the view exists but is not on screen, as before its first attach. A new
        // container window is added, flag 4 is set, auto-close is armed and refresh starts.
        if (bannerView != null && !bannerView.isShown()) {
            Logger.debug(tag, "ADVERTISING", "show " + getAdUnitId());
            if (adParams != null) {
                applyTiming(adParams);
            }
            getAdSource();
            String eventId = "B_" + getAdUnitId() + "_sh";
            EventTracker.getInstance().trackEvent(eventId, null);

            container = new LinearLayout(getActivity());
            container.setGravity(Gravity.CENTER_HORIZONTAL);

            // A positive position overrides gravity by offsetting y from the top. Otherwise, on
            // Android P and later, the container gets bottom padding equal to the navigation bar
            // height.
            if (this.position > 0) {
                layoutParams.y = this.position;
                layoutParams.gravity = Gravity.TOP;
            } else {
                int navHeight = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    navHeight = NavigationBarUtils.getNavigationBarHeight();
                container.setPadding(0, 0, 0, navHeight);
                layoutParams.gravity = gravities[this.gravityIndex];
            }
            windowManager.addView(container, layoutParams);
            container.addView(bannerView);
            addFlag(4);
            // 自动关闭
            if (showTime > 0) {
                // The same autoCloseTask reference is posted here, so close can cancel it.
                ThreadUtils.runOnMainDelayed(autoCloseTask, showTime);
            }
            startRefresh();
            return true;
        } else if (bannerView != null && refreshTime > 0) {
            Logger.debug(tag, "ADVERTISING", "show-refresh");
            if (container != null) {
                container.removeAllViews();
                windowManager.removeView(container);
            }
            container = new LinearLayout(getActivity());
            container.setGravity(Gravity.CENTER_HORIZONTAL);

            if (this.position > 0) {
                layoutParams.y = this.position;
                layoutParams.gravity = Gravity.TOP;
            } else {
                int navHeight = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    navHeight = NavigationBarUtils.getNavigationBarHeight();
                container.setPadding(0, 0, 0, navHeight);
                layoutParams.gravity = gravities[this.gravityIndex];
            }
            windowManager.addView(container, layoutParams);
            container.addView(bannerView);
            return true;
        } else {
            Logger.debug(tag, "ADVERTISING", "show-error");
            return false;
        }
    }

    /**
     * Kept in a field so the same Runnable instance is both posted and cancelled.
     */
    private final Runnable autoCloseTask = this::autoClose;

    private void autoClose() {
        expire();
    }


    @Override
    public void onPlayCompleted() {
        destroyView();
    }

    /**
     * Does nothing when there is no view. The container window is removed only while it is still
     * attached.
     */
    private void destroyView() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
            if (windowManager != null && container != null && container.isAttachedToWindow()) {
                windowManager.removeView(container);
                container = null;
            }
        }
    }

    /**
     * Zeroing showTime first stops refreshTask from rescheduling and keeps shouldAutoRefresh false
     * until show reapplies the timing.
     */
    public void expire() {
        showTime = 0;
        close();
    }

    public void close() {
        // Refresh callbacks and the auto-close timer stop before playCompleted, which resets the
        // unit and reloads this type after 1000 ms.
        setReleased(false);
        Logger.debug(tag, "ADVERTISING", "close");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ThreadUtils.cancelOnMain(autoCloseTask);
        addFlag(32);
        String eventId = "B_" + getAdUnitId() + "_clo";
        EventTracker.getInstance().trackEvent(eventId, null);
        AdQueue.playCompleted(true, getAdUnitId());
        // playCompleted normally clears bannerView already through onPlayCompleted and
        // destroyView, so this runs only when the unit was not found in the registry.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }

    /**
     * Uses View.isShown, which is true only while the view is attached and it and its ancestors
     * are visible.
     */
    public boolean isBannerShown() {
        return bannerView != null && bannerView.isShown();
    }

    // 通过反射读取当前广告响应的广告网络类型
    private String getAdSource() {
        long startTime = System.currentTimeMillis();
        Object currentObject = bannerView;
        // Walks two private fields: the view's controller, then that controller's response, whose
        // network type becomes the result. A missing field, or a final value that is not a String,
        // gives an empty string.
        String[] names = new String[]{"mAdViewController", "mAdResponse"};
        try {
            for (String name : names) {
                Field field = currentObject.getClass().getDeclaredField(name);
                field.setAccessible(true);
                currentObject = field.get(currentObject);
                if (currentObject instanceof AdResponse) {
                    currentObject = ((AdResponse) currentObject).getNetworkType();
                }
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
            return "";
        }
        long finishTime = (System.currentTimeMillis() - startTime);
        Logger.debug(tag, "finishTime:", finishTime + "ms adSource " + currentObject);
        String adSource = "";
        if (currentObject instanceof String) {
            adSource = (String) currentObject;
        }
        return adSource;

    }

    /**
     * Picks the smallest MoPub size that fits. For example, 60 gives HEIGHT_90, 0 or a negative
     * value gives HEIGHT_50, and anything above 280 fills the view.
     */
    private MoPubView.MoPubAdSize getBannerSize() {
        if (bannerHeight <= 50) {
            return MoPubView.MoPubAdSize.HEIGHT_50;
        } else if (bannerHeight <= 90) {
            return MoPubView.MoPubAdSize.HEIGHT_90;
        } else if (bannerHeight <= 250) {
            return MoPubView.MoPubAdSize.HEIGHT_250;
        } else if (bannerHeight <= 280) {
            return MoPubView.MoPubAdSize.HEIGHT_280;
        }
        return MoPubView.MoPubAdSize.MATCH_VIEW;
    }

    /**
     * True only during a shown, timed refresh cycle, after any start delay has passed.
     */
    private boolean shouldAutoRefresh() {
        return startShowDelay == -1 && showTime > 0 && refreshTime > 0 && isBannerShown();
    }

    @Override
    public void onBannerLoaded(MoPubView moPubView) {
        Logger.debug(tag, "ADVERTISING", "onBannerLoaded:" + getAdUnitId());
        String eventId = "B_" + getAdUnitId() + "_fill";
        EventTracker.getInstance().trackEvent(eventId, null);
        AdManager.getInstance().markLoaded(getAdUnitId(), AdType.BANNER);
        if (startShowDelay >= 0) {
            // Subtracts elapsed session time so the delay counts from the session start. For
            // example, a delay of 180000 with 200000 elapsed gives -20000, which is clamped to 0,
            // so the banner shows at once.
            long remainingDelay = startShowDelay - SessionTimer.getInstance().getElapsedTime();
            Logger.debug(tag, "ADVERTISING", "onBannerLoaded: delay:" + remainingDelay);
            if (remainingDelay < 0) {
                remainingDelay = 0;
            }
            ThreadUtils.runOnMainDelayed(this::showAfterDelay, remainingDelay);
        } else if (shouldAutoRefresh()) {
            Logger.debug(tag, "ADVERTISING", "onBannerLoaded:refresh");
            show();
        }
    }

    private void showAfterDelay() {
        delayShow();
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
        Logger.error(tag, "ADVERTISING", "onBannerFailed:" + getAdUnitId() + " errorCode: " + moPubErrorCode);
        String eventId = "B_" + getAdUnitId() + "_nof";
        EventTracker.getInstance().trackEventWithParams(eventId, moPubErrorCode.toString());
        AdManager.getInstance().markFailed(getAdUnitId(), AdType.BANNER);
        destroyView();
        AppUtils.clearWindowFlags();
    }

    @Override
    public void onBannerClicked(MoPubView moPubView) {
        Logger.debug(tag, "ADVERTISING", "onBannerClicked" + getAdUnitId());
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {
        Logger.debug(tag, "ADVERTISING", "onBannerExpanded" + getAdUnitId());
        // Expanding adds flag 4, the same flag that a first show sets.
        addFlag(4);
        String eventId = "B_" + getAdUnitId() + "_shed";
        EventTracker.getInstance().trackEvent(eventId, null);
    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {
        Logger.debug(tag, "ADVERTISING", "onBannerCollapsed" + getAdUnitId());
    }

    @Override
    public void stop() {}
}
