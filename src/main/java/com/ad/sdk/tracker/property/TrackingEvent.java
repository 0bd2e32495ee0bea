package com.ad.sdk.tracker.property;

import android.content.Context;

import com.ad.sdk.util.AppInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户属性埋点
 * A user property that EventTracker tracks in the background. Dates are yyyyMMdd text, the form
 * the properties compare and store.
 */
public abstract class TrackingEvent {

    public abstract void track(Context context);

    /**
     * Asks the url for its Date header. A failure or a missing header calls onEmpty.
     */
    void fetchServerDate(String url, ResultCallback callback) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.connect();
            long date = conn.getHeaderFieldDate("Date", 0);
            conn.disconnect();
            if (date > 0) {
                callback.onResult(new SimpleDateFormat("yyyyMMdd").format(new Date(date)));
            } else {
                callback.onEmpty();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onEmpty();
        }
    }

    boolean needsTracking(Context context) {
        return true;
    }

    /**
     * The user properties file, the same one EventTracker.init loads.
     */
    String getPropertiesPath(Context context) {
        return AppInfo.getStorageDir(context).getAbsolutePath() + "/Chest_UserProperty.ini";
    }

    /**
     * Today on the device, as yyyyMMdd.
     */
    String getLocalDate() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    interface ResultCallback {
        void onResult(Object result);

        void onEmpty();
    }
}
