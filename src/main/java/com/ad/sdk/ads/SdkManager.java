/*
 * Coordinates SDK startup, ad requests and result reporting as one process-wide instance. Startup
 * is a chain of callbacks: init fetches the server config, initSdkServices then starts MoPub,
 * event tracking, Firebase and AppsFlyer, and AppsFlyer's conversion callback hands off to the
 * main thread to initialize MoPubAdManager with the caller's callback. Ad calls are passed on to
 * AdQueueManager and AdManager. Results go to Cocos JavaScript through CocosBridge, tagged with
 * the static init, load, show or play code, which is reset to -1 after each send, and load, show
 * and play results also go to registered StateListeners.
 */
package com.ad.sdk.ads;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import com.ad.sdk.ad.AdManager;
import com.ad.sdk.ad.AdQueueManager;
import com.ad.sdk.ad.MoPubAdManager;
import com.ad.sdk.ad.formats.BannerAd;
import com.ad.sdk.ad.formats.BaseAd;
import com.ad.sdk.ad.formats.OverlayNativeAd;
import com.ad.sdk.ads.js.CocosBridge;
import com.ad.sdk.core.session.SessionTimer;
import com.ad.sdk.request.AdConfigManager;
import com.ad.sdk.request.RequestParams;
import com.ad.sdk.tracking.EventTracker;
import com.ad.sdk.util.Logger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.mopub.common.MoPub;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Central singleton managing SDK lifecycle, ad operations, and state tracking.
 */
public class SdkManager implements AdCallbacks {

    private static final String TAG = SdkManager.class.getSimpleName();

    /**
     * Set only by markInitialized, never by init itself, so init returns early only after
     * markInitialized has run; repeated init calls before that run the whole config and service
     * sequence again.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * CopyOnWriteArrayList iterates a snapshot, so a listener added or removed while a notify
     * method is looping does not change that pass.
     */
    private CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The holder class is loaded, and the instance built, on the first getInstance call; JVM class
     * initialization makes that creation happen once across threads.
     */
    private static class ManagerHolder {
        public static SdkManager INSTANCE = new SdkManager();
    }

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    /**
     * Not set by init; it must be set before clearWindowFlags, notifyAdsInit, fetchConfig or an
     * HTTP post reads it, and it is not cleared here when the activity goes away.
     */
    private Activity currentActivity = null;
    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Marks SDK as fully initialized and starts the session timer.
     */
    public void markInitialized() {
        initialized.set(true);
        // SessionTimer.startTimer ignores calls once a start time is stored, so calling
        // markInitialized again does not restart the session clock.
        SessionTimer.getInstance().startTimer();
    }

    /**
     * Initializes the SDK: fetches the config, then sets up the ad and tracking services.
     */
    public void init(Activity activity, String deviceCode, AdInitCallback callback) {
        if (initialized.get()) {
            Logger.debug(TAG, "SDK-init", "SDK already init!");
            return;
        }

        // Stored before the config request so that the request, which may read RequestParams,
        // already carries the device code.
        RequestParams.deviceCode = deviceCode;
        // isSdkUpgrade also writes version 2 when it returns true, so the cached config is cleared
        // only on the first init after an upgrade, not on every start.
        if (AppUtils.isSdkUpgrade(activity)) {
            AdConfigManager.clearCache(activity);
        }

        // Fetch config from server
        AdConfigManager.init(activity.getApplicationContext(), new AdConfigManager.ResultCallback() {
            @Override
            public void onResult(boolean success, String errorMsg) {
                // Services start only after a successful fetch because initSdkServices reads the
                // AppsFlyer key from the loaded config, and EventTracker reads the Facebook key
                // from it.
                if (success) {
                    // Config ready — initialize ad SDKs and tracking
                    initSdkServices(activity, callback);
                } else {
                    Logger.debug(TAG, "SDK-init", "fetch config faild, SDK failed to initialize. " + errorMsg);
                    callback.onInitResult(false, errorMsg);
                }
            }
        });
    }

    /**
     * Initializes all SDK services after config is available:
     * MoPub (ad delivery), event tracking, Firebase (instance id), AppsFlyer (attribution).
     */
    private void initSdkServices(Activity activity, AdInitCallback callback) {
        // MoPub is told about the activity first; the ad manager for it is only initialized later
        // in notifyAdsInit, after attribution arrives.
        MoPub.onCreate(activity);

        EventTracker.getInstance().init(activity);

        // The instance id is fetched asynchronously and only logged; init does not wait for it,
        // and its failure does not affect the init result.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> onInstanceIdComplete(task));

        AppsFlyerLib.getInstance().setDebugLog(false);
        AppsFlyerLib.getInstance().init(AdConfigManager.getKey(AdConfigManager.appsflyerKey), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Logger.debug(TAG, "SDK-appsflyer", "onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
                // An absent or null af_status yields "", and that value becomes the fallback for
                // the next two lookups.
                String afStatus = AppUtils.getConversionValue(conversionData, "af_status", "");

                // If the map has no usable campaign key, campaign takes the af_status value; with
                // af_status "X" and no campaign, campaign is "X", and with neither it is "".
                String campaign = AppUtils.getConversionValue(conversionData, "campaign", afStatus);

                String mediaSource = AppUtils.getConversionValue(conversionData, "media_source", afStatus);

                // Persists mediaSource only when it is non-empty; an empty value leaves the
                // earlier saved source in place, and the returned value is not used here.
                AppUtils.getAndSaveMediaSource(activity, mediaSource);

                // Each AppsFlyer event carries one value under key p1 or p2, the same key names
                // trackEventWithParams uses.
                HashMap p1 = new HashMap();
                HashMap p2 = new HashMap();
                p1.put("p1", campaign);
                p2.put("p2", AppUtils.getConversionValue(conversionData, "af_message", ""));
                EventTracker.trackAppsFlyerEvent(SdkManager.getInstance().getCurrentActivity(), "af_status", p1);
                EventTracker.trackAppsFlyerEvent(SdkManager.getInstance().getCurrentActivity(), "af_message", p2);
                AdConfigManager.setCustomData(campaign);

                // Stored in RequestParams so later ad and config requests carry the attribution.
                RequestParams.campaign = campaign;
                RequestParams.mediaSource = mediaSource;

                // Continue on the main thread with the ad setup
                ThreadUtils.runOnMain(()-> notifyAdsInit(callback));
                // Runs right after the post, before notifyAdsInit; the task is already queued on
                // the main handler, so unregistering does not stop it.
                AppsFlyerLib.getInstance().unregisterConversionListener();
            }

            // Called on main thread after attribution data is handled.
            private void notifyAdsInit(AdInitCallback initCallback) {
                // Reads the current activity at run time rather than the activity passed to init,
                // so setCurrentActivity must have been called by then.
                MoPubAdManager.getInstance().init(SdkManager.this.getCurrentActivity(),
                        AdConfigManager.getKey(AdConfigManager.mopubKey), initCallback);
            }

            @Override
            // Called when AppsFlyer cannot retrieve attribution data; reports init failure.
            public void onConversionDataFail(String errorMessage) {
                Logger.debug(TAG, "SDK-appsflyer", "error getting conversion data: " + errorMessage);

                HashMap p1 = new HashMap();
                p1.put("p1", " errorMessage:" + errorMessage);
                EventTracker.trackAppsFlyerEvent(SdkManager.getInstance().getCurrentActivity(), "af_appsflyer_error", p1);

                // Init is reported as failed here, so MoPubAdManager.init is not reached and
                // initCallback gets no result from the success path.
                callback.onInitResult(false, "af Conversion Data Fail");
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Logger.debug(TAG, "SDK-appsflyer", "onAppOpenAttribution attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Logger.debug(TAG, "SDK-appsflyer", "error onAttributionFailure : " + errorMessage);
            }
        }, activity.getApplicationContext());
        // Started last, after the conversion listener is registered.
        AppsFlyerLib.getInstance().startTracking(activity);
    }

    /**
     * Only logs the token or the failure; nothing is stored or sent.
     */
    private static void onInstanceIdComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            Logger.debug(TAG, "SDK-firebase", "getInstanceId failed" + task.getException());
            return;
        }
        InstanceIdResult id = task.getResult();
        String token = id.getToken();
        Logger.debug(TAG, "SDK-firebase", "messaging token:" + token);
    }

    /**
     * Loads the ad config; on success loads ads from it, then reports the result.
     */
    public void fetchConfig() {
        // Uses the current activity; on success ads are loaded from the config before
        // reportInit(true) sends the init result to JavaScript.
        AdConfigManager.loadAdConfig(getCurrentActivity(), new AdConfigManager.ResultCallback() {
            @Override
            public void onResult(boolean success, String errorMsg) {
                if (success) {
                    AdManager.getInstance().loadFromConfig();
                    SdkManager.getInstance().reportInit(true);
                } else {
                    Log.d(TAG, "fetch config faild, SDK failed to initialize. " + errorMsg);
                    SdkManager.getInstance().reportInit(false);
                }
            }
        });
    }

    public void reloadAds(String unit) {
        AdManager.getInstance().reloadAll();
    }

    /**
     * Plays the ad queue for the given unit.
     */
    public void showAd(String unit) {
        AdQueueManager.getInstance().playQueue(unit);
    }

    /**
     * Updates the position or state of the ready ad for a unit, then shows it.
     * - For OverlayNativeAd: updates state and position
     * - For BannerAd: updates state
     * - Other ad types: no update
     *
     * @param unit The unit ID to identify which ad to update
     * @param state State value passed to the ad
     * @param pos Position as Pair(x, y)
     */
    public void updateAdState(String unit, int state, Pair<Integer, Integer> pos) {
        // A null unit fails both instanceof checks, so no state is changed, but showAd still runs.
        BaseAd unitAd = AdQueueManager.getInstance().getReadyUnit(unit);
        if (unitAd instanceof OverlayNativeAd) {
            ((OverlayNativeAd) unitAd).setPosition(state, pos);
        } else if (unitAd instanceof BannerAd){
            ((BannerAd) unitAd).setAdPosition(state);
        }
        // Runs for every ad type, including when nothing was updated.
        showAd(unit);
    }

    /**
     * Queue ready query method
     */
    public boolean isAdLoaded(String unit) {
        return AdQueueManager.getInstance().hasReadyUnit(unit);
    }

    /**
     * Closes the ads showing at the placement; true if one was closed.
     */
    public boolean closeAd(String unit) {
        return AdQueueManager.getInstance().closeAds(unit);
    }

    /**
     * Tracks an analytics event.
     * Event format: "event_name" or "event_name|value"
     *
     * @param log Event string in format "name" or "name|value"
     * @return true if event was tracked, false if invalid
     */
    public boolean trackEvent(String log) {
        // Examples: "lvl" has one part and is tracked without params; "lvl|5" sends "5" as p1;
        // "a|b|c" drops "c"; "a|" is one part, since split drops trailing empty strings; "|" gives
        // zero parts and returns false.
        String[] ss = log.split("\\|");
        if (ss.length == 1) {
            EventTracker.getInstance().trackEvent(ss[0], null);
        } else if (ss.length > 1) {
            EventTracker.getInstance().trackEventWithParams(ss[0], ss[1]);
        } else {
            Logger.error(TAG, "trackLog", "event error!= [" + log + "]");
            return false;
        }
        return true;
    }

    /**
     * Sends 1 or 0 with the current initCode as the type, then resets the code to -1, so a second
     * report without a new code goes out with type -1.
     */
    public void reportInit(boolean result) {
        CocosBridge.sendNativeToJs(result?1:0, initCode, "");
        resetInitCode();
    }

    /**
     * JavaScript is notified and loadCode reset before the listeners run, so a listener reading
     * loadCode sees -1.
     */
    public void notifyLoadResult(boolean success, String errorMsg) {
        CocosBridge.sendNativeToJs(success?1:0, loadCode, errorMsg);
        resetLoadCode();

        listeners.forEach(cb -> callLoadResult(success, errorMsg, cb));
    }

    private static void callLoadResult(boolean success, String errorMsg, StateListener cb) {
        cb.onLoadResult(success, errorMsg);
    }

    public void notifyShowResult(boolean success, String errorMsg) {
        CocosBridge.sendNativeToJs(success?1:0, showCode, errorMsg);
        resetShowCode();

        listeners.forEach(cb -> callShowResult(success, errorMsg, cb));
    }

    private static void callShowResult(boolean success, String errorMsg, StateListener cb) {
        cb.onShowResult(success, errorMsg);
    }

    /**
     * The unit string is the data sent to JavaScript and to onPlayResult.
     */
    public void notifyPlayResult(boolean result, String unit) {
        CocosBridge.sendNativeToJs(result?1:0, playCode, unit);
        resetPlayCode();
        listeners.forEach(cb -> callPlayResult(result, unit, cb));
    }

    private static void callPlayResult(boolean success, String data, StateListener cb) {
        cb.onPlayResult(success, data);
    }

    /**
     * Each code is the type argument passed to CocosBridge for its kind of result; -1 marks that
     * no code is set, and each notify method restores -1 after sending.
     */
    public static int initCode = -1;
    public static int loadCode = -1;
    public static int showCode = -1;
    public static int playCode = -1;

    public static void resetInitCode() {
        initCode = -1;
    }

    public static void resetLoadCode() {
        loadCode = -1;
    }

    public static void resetShowCode() {
        showCode = -1;
    }

    public static void resetPlayCode() {
        playCode = -1;
    }

    /**
     * Receives every JavaScript string built by CocosBridge.
     */
    private JsCallback callback;
    public void setCallback(JsCallback callback) {
        // A null argument is ignored, so once set the callback cannot be cleared through this
        // method, only replaced.
        if (callback!=null){
            this.callback = callback;
        }
    }

    /**
     * Without a callback the call string is dropped silently.
     */
    public void sendToCocos(String jsStr) {
        if (this.callback != null) {
            callback.onJsCall(jsStr);
        }
    }
}
