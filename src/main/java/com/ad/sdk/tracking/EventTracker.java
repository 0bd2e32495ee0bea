package com.ad.sdk.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ad.sdk.ads.SdkManager;
import com.ad.sdk.ads.ThreadUtils;
import com.ad.sdk.request.AdConfigManager;
import com.ad.sdk.tracker.AnalyticsTracker;
import com.ad.sdk.tracker.property.CountryProperty;
import com.ad.sdk.tracker.property.InitDateProperty;
import com.ad.sdk.tracker.property.InstallDayProperty;
import com.ad.sdk.tracker.property.TrackingEvent;
import com.ad.sdk.tracker.property.UserProperty;
import com.ad.sdk.tracker.property.VersionProperty;
import com.ad.sdk.util.AppInfo;
import com.ad.sdk.util.Logger;
import com.ad.sdk.util.PropertiesUtils;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Centralized event tracking dispatcher.
 * Initializes the Facebook SDK and the AnalyticsTracker, logs events to the
 * AnalyticsTracker and forwards them to AppsFlyer.
 */
public class EventTracker {

    private AppEventsLogger fbLogger;

    private HashMap<String, String> userProperties = new HashMap<>();

    private static class TrackerHolder {
        private static final EventTracker INSTANCE = new EventTracker();
    }

    public static EventTracker getInstance() {
        return TrackerHolder.INSTANCE;
    }

    /**
     * Initializes the tracking services.
     * <p>
     * Initialization steps:
     * 1. Build the user properties file path (Chest_UserProperty.ini)
     * 2. Set the Facebook application id from the config and initialize the Facebook SDK
     * 3. Create the Facebook AppEventsLogger instance
     * 4. Initialize the AnalyticsTracker
     * 5. Log package name and version name as events
     * 6. Load user properties from the INI file
     * 7. Start background tracking tasks
     *
     * @param act Activity context
     */
    public void init(Context act) {

        // File path for persisting user properties
        String propFile = AppInfo.getStorageDir(act).getAbsolutePath() + "/Chest_UserProperty.ini";

        // Initialize Facebook SDK
        FacebookSdk.setApplicationId(AdConfigManager.getKey(AdConfigManager.facebookKey));
        FacebookSdk.sdkInitialize(act);

        // Initialize Facebook AppEventsLogger
        this.fbLogger = AppEventsLogger.newLogger(act);

        AnalyticsTracker.getInstance().init((Activity) act);

        // Log basic app information (package name and version name)
        Bundle packageNameBundle = new Bundle();
        Bundle versionNameBundle = new Bundle();
        String pName = act.getPackageName();
        String vName = AppInfo.getVersionName(act);
        packageNameBundle.putString("pn", pName);
        AnalyticsTracker.getInstance().logEvent("App_packageName", packageNameBundle);
        versionNameBundle.putString("pn", vName);
        AnalyticsTracker.getInstance().logEvent("App_versionName", versionNameBundle);
        Logger.debug("ChestTracker", "TRACK", "pn: packageName " + pName + " versionName " + vName);

        // Load persisted user properties from INI file
        PropertiesUtils.loadProperties(propFile);

        // Start background tracking tasks
        runTrackingTasks(act);
    }

    /**
     * Logs an event to the AnalyticsTracker and forwards it, with the bundle's values, to AppsFlyer.
     *
     * @param eventName Event identifier string
     * @param params Optional bundle of event parameters (null for no params)
     */
    public void trackEvent(String eventName, Bundle params) {
        AnalyticsTracker.getInstance().logEvent(eventName, params);

        Map<String, Object> param = new HashMap<>();
        try {
            if (params != null) {
                Set<String> keySet = params.keySet();
                Iterator<String> it = keySet.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    param.put(key, params.getSerializable(key) );
                }
            }
            trackAppsFlyerEvent(SdkManager.getInstance().getCurrentActivity(), eventName, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience method to track events with optional string parameters.
     * Converts variable string arguments into a Bundle with parameter keys "p1", "p2", "p3", etc.
     *
     * @param eventName Event identifier string
     * @param props Variable number of string parameters (optional)
     */
    public void trackEventWithParams(String eventName, String... props) {
        Bundle params = new Bundle();

        try {
            for (int i = 0; i < props.length; ++i) {
                String key = "p" + (i + 1);
                params.putString(key, props[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.trackEvent(eventName, params);
    }

    /**
     * Runs the property tracking tasks on a background thread.
     *
     * @param act Context passed to each task
     */
    public void runTrackingTasks(Context act) {
        List<TrackingEvent> events = new ArrayList<>();
        events.add(new InitDateProperty());
        events.add(new VersionProperty());
        events.add(new CountryProperty());
        events.add(new UserProperty());
        events.add(new InstallDayProperty());

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (TrackingEvent event: events) {
                    event.track(act);
                }
            }
        });
    }

    public static void trackAppsFlyerEvent(Context activity, String eventName, Map<String, Object> eventValue) {
        try {
            AppsFlyerLib.getInstance().trackEvent(activity, eventName, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
