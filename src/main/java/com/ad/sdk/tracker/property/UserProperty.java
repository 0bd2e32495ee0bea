/*
 * Marks the user as new or returning. icn_user is set to 1 when today's date equals the stored
 * icn_init_date and to 0 otherwise, in Firebase and in the property file. Today's date comes from
 * the time server's HTTP Date header, or from getLocalDate when the request fails or the header is
 * missing. The value is rewritten on each track call, so a user counted as new becomes 0 on any
 * later day's run.
 */
package com.ad.sdk.tracker.property;

import android.content.Context;
import android.text.TextUtils;

import com.ad.sdk.tracker.AnalyticsTracker;
import com.ad.sdk.util.Logger;
import com.ad.sdk.util.PropertiesUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户类型属性
 */
public class UserProperty extends TrackingEvent {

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
                    // The server date arrives as a yyyyMMdd string and is compared as text with
                    // the stored init date.
                    saveUserType(context, (String) result);
                }
            }

            @Override
            public void onEmpty() {
                //若无法从网络获取时间，则用本地设备时间
                saveUserType(context, getLocalDate());
            }

        });

    }

    /**
     * 网络获取当前系统时间
     */
    @Override
    void fetchServerDate(String address, ResultCallback callback) {
        // 通过http请求网站，得到http头部设置的当前日期
        try {
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setUseCaches(true);
            conn.connect();

            // 得到http头部设置的当前日期
            long ld = conn.getHeaderFieldDate("Date", 0);
            conn.disconnect();
            // With ld at 0 this formats the epoch's date, but that string is discarded because
            // onEmpty is called instead.
            String date = new SimpleDateFormat("yyyyMMdd").format(new Date(ld));
            if (ld > 0) {
                callback.onResult(date);
            }else{
                callback.onEmpty();
            }

        } catch (IOException e) {
            // Only IOException is caught, and then the device's date is used.
            e.printStackTrace();
            callback.onEmpty();
        }
    }

    /**
     * 存储用户类型
     */
    private void saveUserType(Context context, String date) {
        // The comparison is plain string equality, so both dates must use the same yyyyMMdd
        // pattern. An empty date on either side counts as not the same day, which makes the user
        // 0.
        boolean sameDay = isSameDay(date, getInitDate(context));
        // 1 新用户
        // 0 老用户
        int isNewUser = sameDay ? 1 : 0;
        Logger.debug("Tracker_Property", "TRACK", "设置user属性，当前用户是" + (isNewUser == 1 ? "新用户" : "老用户"));
        AnalyticsTracker.getInstance().setProperty("icn_user", String.valueOf(isNewUser));
        PropertiesUtils.saveProperty(getPropertiesPath(context), "icn_user", String.valueOf(isNewUser));
    }

    /**
     * 用户类型
     * 0 老用户
     * 1 新用户
     */
    private boolean isSameDay(String sysDate, String initDate) {
        // 网络时间同安装日期同一天，即是新用户，反之为老用户
        if (!TextUtils.isEmpty(sysDate) && !TextUtils.isEmpty(initDate)) {
            return TextUtils.equals(sysDate, initDate);
        }
        return false;
    }

    /**
     * 获取安装日期
     */
    private String getInitDate(Context context) {
        return PropertiesUtils.getProperty(getPropertiesPath(context), "icn_init_date");
    }

}
