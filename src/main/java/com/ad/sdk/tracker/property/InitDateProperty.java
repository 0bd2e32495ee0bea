/*
 * Records the first date the SDK saw, as the user property icn_init_date and in the property file.
 * The date comes from a time server's HTTP Date header, with getLocalDate as the fallback when the
 * server gives none. The request runs on the calling thread, and the callback fires before track
 * returns. Once a value is stored, needsTracking returns false and saveInitDate writes nothing
 * more, so the first recorded date stays.
 */
package com.ad.sdk.tracker.property;

import android.content.Context;
import android.text.TextUtils;

import com.ad.sdk.tracker.AnalyticsTracker;
import com.ad.sdk.util.Logger;
import com.ad.sdk.util.PropertiesUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 安装日期属性
 */
public class InitDateProperty extends TrackingEvent {

    /**
     * 埋点
     */
    @Override
    public void track(Context context) {

        // 网络获取服务器时间
        fetchServerDate(System.getProperty("adsdk.time_server", "https://google.com/"), new ResultCallback() {

            @Override
            public void onResult(Object result) {
                if(null != result){
                    saveInitDate(context, (String) result);
                }
            }

            @Override
            public void onEmpty() {
                saveInitDate(context, getLocalDate());
            }

        });
    }

    /**
     * 网络获取时间
     */
    @Override
    void fetchServerDate(String url, ResultCallback callback) {
        // 通过http请求网站，得到http头部设置的当前日期
        try {
            URL urlConn = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlConn.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setUseCaches(true);
            conn.connect();

            // getHeaderFieldDate returns the default 0 when the header is absent or unparsable,
            // and the ld > 0 test below treats that as no server date.
            long ld = conn.getHeaderFieldDate("Date", 0);
            conn.disconnect();
            // The date is formatted as yyyyMMdd in the device's default time zone, the same
            // pattern InstallDayProperty parses. It is built before the check but passed on only
            // when ld is positive.
            String date = new SimpleDateFormat("yyyyMMdd").format(new Date(ld));
            if (ld > 0) {
                callback.onResult(date);
            } else {
                callback.onEmpty();
            }

        } catch (Exception e) {
            // Any failure, including the 5 s connect or read timeout, falls back to the device's
            // date, as a missing Date header does.
            e.printStackTrace();
            callback.onEmpty();
        }
    }

    /**
     * 是否需要 InitDate
     */
    @Override
    boolean needsTracking(Context context) {

        // 没有找到 InitDate 属性
        if (TextUtils.isEmpty(PropertiesUtils.getProperty(getPropertiesPath(context), "icn_init_date"))) {
            return true;
        }else{
            return false;
        }

    }

    /**
     * 存储安装时间
     * 若安装时间不为空，且是首次存储
     */
    private void saveInitDate(Context context, String date) {
        // needsTracking is checked again here, so a date already saved is never overwritten,
        // whether it came from the server or the device.
        if (!TextUtils.isEmpty(date) && needsTracking(context)) {
            Logger.debug("Tracker_Property", "TRACK", "设置date属性，安装的日期为: " + date);
            AnalyticsTracker.getInstance().setProperty("icn_init_date", date);
            PropertiesUtils.saveProperty(getPropertiesPath(context), "icn_init_date", date);
        }
    }

}
