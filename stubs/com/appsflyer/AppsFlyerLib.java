// Stand-in for the AppsFlyer attribution SDK, whose service can't be reached here. Tracking hands
// the registered listener the conversion data of an organic install, off the main thread, and
// events are written to the log.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setDebugLog(boolean debug) {
    }

    public void init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        listener = conversionListener;
    }

    public void startTracking(Activity activity) {
        AppsFlyerConversionListener current = listener;
        if (current == null) {
            return;
        }
        new Thread(() -> {
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("af_status", "Organic");
            current.onConversionDataSuccess(conversionData);
        }).start();
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    public void unregisterConversionListener() {
        listener = null;
    }
}
