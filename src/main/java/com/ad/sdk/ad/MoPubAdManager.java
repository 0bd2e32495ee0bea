/*
 * Connects the MoPub SDK to the rest of the ad code: one shared instance initializes MoPub and
 * then receives its interstitial and rewarded video callbacks. Load outcomes go to
 * AdManager.markLoaded or markFailed, playback outcomes go to AdQueue.playCompleted, and each
 * stage is sent to EventTracker under a name built from a type prefix, the unit id and a suffix.
 * Flags set on the BaseAd objects from UnitRegistry carry state between callbacks, such as whether
 * a failure came while loading or while showing, and whether a rewarded video completed before it
 * closed.
 */
package com.ad.sdk.ad;

import android.app.Activity;

import com.ad.sdk.ad.formats.BaseAd;
import com.ad.sdk.ads.AdCallbacks;
import com.ad.sdk.ads.AppUtils;
import com.ad.sdk.ads.SdkManager;
import com.ad.sdk.request.RequestParams;
import com.ad.sdk.tracking.EventTracker;
import com.ad.sdk.util.Logger;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

public class MoPubAdManager implements MoPubInterstitial.InterstitialAdListener, MoPubRewardedVideoListener {

    private final String TAG = MoPubAdManager.class.getSimpleName();
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed manager.
     */
    private volatile static MoPubAdManager instance;
    /**
     * Holds the key passed to init, which is also the id given to MoPub's SdkConfiguration
     * builder.
     */
    private String currentUnitId = null;

    /**
     * Location settings are applied once, when the first instance is built, before init can start
     * MoPub.
     */
    private MoPubAdManager() {
        // Mopub setup
        MoPub.setLocationAwareness(MoPub.LocationAwareness.TRUNCATED);
        MoPub.setLocationPrecision(4);
    }

    public static MoPubAdManager getInstance() {
        if (instance == null) {
            synchronized (MoPubAdManager.class) {
                if (instance == null) {
                    instance = new MoPubAdManager();
                }
            }
        }
        return instance;
    }

    public String getCurrentUnitId() {
        return currentUnitId;
    }

    public void setCurrentUnitId(String currentUnitId) {
        this.currentUnitId = currentUnitId;
    }

    /**
     * Starts MoPub initialization asynchronously; nothing is reported until MoPub calls back, and
     * callback must not be null, because onSdkInitialized invokes it directly.
     */
    public void init(final Activity activity, final String unitKey, final AdCallbacks.AdInitCallback callback) {
        Logger.debug(TAG, "SDK", "init: unitKey:" + unitKey);
        setCurrentUnitId(unitKey);

        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(getCurrentUnitId());
        configBuilder.withLegitimateInterestAllowed(false);
        configBuilder.withLogLevel(MoPubLog.LogLevel.INFO);
        MoPub.initializeSdk(activity, configBuilder.build(), () -> onSdkInitialized(activity, callback));
    }


    private void onSdkInitialized(Activity activity, AdCallbacks.AdInitCallback callback) {
        Logger.debug(TAG, "SDK", "onInitializationFinished: Mopub SDK initialized");

        // Conversion tracking: app open
        MoPubConversionTracker tracker = new MoPubConversionTracker(activity);
        tracker.reportAppOpen();

        SdkManager.getInstance().markInitialized();
        callback.onInitResult(true, RequestParams.buildGameInitParams(activity));

        // Rewarded video callbacks reach this manager only after this registration, which follows
        // the success report to the caller.
        MoPubRewardedVideos.setRewardedVideoListener(getInstance());
    }


    // MopubInterstitialAdListener
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        Logger.debug(TAG, "ADVERTISING", "onInterstitialLoaded:" + interstitial.getAdUnitId());

        String event = "I_" + interstitial.getAdUnitId() + "_fill";
        EventTracker.getInstance().trackEvent(event, null);

        String unitId = interstitial.getAdUnitId();
        // Interstitials are matched to units by their MoPub ad unit id; only that id and the type
        // are passed on.
        AdManager.getInstance().markLoaded(unitId, BaseAd.AdType.INTERSTITIAL);
    }


    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        String unitId = interstitial.getAdUnitId();

        Logger.error(TAG, "ADVERTISING", "onInterstitialFailed:" + unitId + " errorCode： " + errorCode);

        BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);

        if (unit != null) {
            // A unit with flag 1 (logged as ST_LOADING) failed while loading, and one with flag 4
            // failed while showing; flag 1 is checked first, so a unit with both takes the
            // load-failure path.
            if (unit.hasFlag(1)) {
                Logger.debug(TAG, "ADVERTISING", "onInterstitialFailed: ST_LOADING show error");

                String event = "I_" + unitId + "_nof";
                EventTracker.getInstance().trackEventWithParams(event, errorCode.toString());

                AdManager.getInstance().markFailed(unitId, BaseAd.AdType.INTERSTITIAL);

            } else if (unit.hasFlag(4)) {
                Logger.debug(TAG, "ADVERTISING", "onInterstitialFailed: ST_SHOW play completed error");

                String event = "R_" + unitId + "_playError";
                EventTracker.getInstance().trackEventWithParams(event, errorCode.toString());

                // This show failure is reported without a unit id, unlike the dismissed path.
                AdQueue.playCompleted(false, "");
            }
        }

        // Window flags are cleared on every failure, even for an id that is not in the registry.
        AppUtils.clearWindowFlags();
    }


    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        String unitId = interstitial.getAdUnitId();
        Logger.debug(TAG, "ADVERTISING", "onInterstitialShown:" + unitId);

        String event = "I_" + interstitial.getAdUnitId() + "_shed";
        EventTracker.getInstance().trackEvent(event, null);

        BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);
        if (unit != null) {
            // Flag 4 marks the unit as shown, which sends a later failure callback to the
            // show-failure branch.
            unit.addFlag(4);
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        Logger.debug(TAG, "ADVERTISING", "onInterstitialClicked: " + interstitial.getAdUnitId());

        BaseAd unit = UnitRegistry.getInstance().findUnit(interstitial.getAdUnitId());
        if (unit != null) {
            // Flag 64 records a click; this class never reads it.
            unit.addFlag(64);
        }
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Logger.debug(TAG, "ADVERTISING", "onInterstitialDismissed: " + interstitial.getAdUnitId());

        String event = "I_" + interstitial.getAdUnitId() + "_clo";
        EventTracker.getInstance().trackEvent(event, null);

        // An interstitial counts as played as soon as it is dismissed; unlike the rewarded path,
        // there is no completion check.
        AdQueue.playCompleted(true, interstitial.getAdUnitId());
    }


    // MoPubRewardedVideoListener
    @Override
    public void onRewardedVideoLoadSuccess(String unitId) {
        Logger.debug(TAG, "ADVERTISING", "onRewardedVideoLoadSuccess: " + unitId);

        String event = "R_" + unitId + "_fill";
        EventTracker.getInstance().trackEvent(event, null);

        AdManager.getInstance().markLoaded(unitId, BaseAd.AdType.REWARDED_VIDEO);
    }

    @Override
    public void onRewardedVideoLoadFailure(String unitId, MoPubErrorCode errorCode) {
        Logger.error(TAG, "ADVERTISING", "onRewardedVideoLoadFailure:" + unitId + " errorCode:" + errorCode);

        BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);
        if (unit != null) {

            // Same branch order as onInterstitialFailed: the load failure is checked first, then
            // the failure after showing.
            if (unit.hasFlag(1)) {
                Logger.debug(TAG, "ADVERTISING", "onRewardedVideoLoadFailure: ST_LOADING");

                String event = "R_" + unitId + "_nof";
                EventTracker.getInstance().trackEventWithParams(event, errorCode.toString());

                AdManager.getInstance().markFailed(unitId, BaseAd.AdType.REWARDED_VIDEO);

            } else if (unit.hasFlag(4)) {
                Logger.debug(TAG, "ADVERTISING", "onRewardedVideoLoadFailure: ST_SHOW");

                String event = "R_" + unitId + "_playError";
                EventTracker.getInstance().trackEventWithParams(event, errorCode.toString());
                AdQueue.playCompleted(false, "");
            }
        }

        AppUtils.clearWindowFlags();
    }

    /**
     * Start time of the most recent rewarded video, shared by all units; onRewardedVideoClosed
     * measures the elapsed time against it.
     */
    private long lastRewardStartTime = 0;

    @Override
    public void onRewardedVideoStarted(String unitId) {
        Logger.debug(TAG, "ADVERTISING", "onRewardedVideoStarted: " + unitId);

        String event = "R_" + unitId + "_shed";
        EventTracker.getInstance().trackEvent(event, null);

        BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);
        if (unit != null) {
            unit.addFlag(4);
        }

        lastRewardStartTime = System.currentTimeMillis();
    }

    @Override
    public void onRewardedVideoPlaybackError(String unitId, MoPubErrorCode errorCode) {
        Logger.error(TAG, "ADVERTISING", "onRewardedVideoPlaybackError: adUnitId:" + unitId + "errorCode:" + errorCode);

        String event = "R_" + unitId + "_playError";
        EventTracker.getInstance().trackEventWithParams(event, errorCode.toString());

        BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);
        if (unit != null) {
            // Flag 8 records the playback error; the play result is reported only for a known
            // unit, but window flags are always cleared.
            unit.addFlag(8);

            AdQueue.playCompleted(false, unitId);
        }

        AppUtils.clearWindowFlags();
    }

    @Override
    public void onRewardedVideoClicked(String unitId) {
        Logger.debug(TAG, "ADVERTISING", "onRewardedVideoClicked: " + unitId);

        BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);
        if (unit != null) {
            unit.addFlag(64);
        }
    }

    @Override
    public void onRewardedVideoClosed(String unitId) {
        Logger.debug(TAG, "ADVERTISING", "onRewardedVideoClosed: " + unitId);

        String event = "R_" + unitId + "_clo";
        EventTracker.getInstance().trackEvent(event, null);

        BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);

        if (unit != null) {
            // A close within 13000 ms of the last start counts as a failed play, whatever flags
            // are set. Example: a video that starts at 0 and closes at 12000 ms fails with the
            // homeBack event, while one that closes at 20000 ms succeeds only if flag 16 is set.
            // With no start recorded the start time is 0, so only the flag decides.
            if (System.currentTimeMillis() - lastRewardStartTime <= 1000 * 13) {
                String homeBackEvent = "R_" + unitId + "_homeBack_playError";
                EventTracker.getInstance().trackEvent(homeBackEvent, null);

                AdQueue.playCompleted(false, unitId);

            } else {
                // onRewardedVideoCompleted sets flag 16, so the completion callback must arrive
                // before the close for the play to succeed.
                if (unit.hasFlag(16)) {
                    AdQueue.playCompleted(true, unitId);
                } else {
                    AdQueue.playCompleted(false, unitId);
                }
            }

        }
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> set, MoPubReward moPubReward) {
        Logger.debug(TAG, "ADVERTISING", "onRewardedVideoCompleted");
        // One reward can cover several unit ids; each id gets its own completion event and flag
        // 16.
        for (String unitId : set) {
            String event = "R_" + unitId + "_com";
            EventTracker.getInstance().trackEvent(event, null);

            BaseAd unit = UnitRegistry.getInstance().findUnit(unitId);
            if (unit != null) {
                unit.addFlag(16);
            }
        }
    }

}
