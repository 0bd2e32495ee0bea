/*
 * Computes how many whole days have passed since the stored icn_init_date and records the count as
 * icn_installday, in Firebase and in the property file. The current date comes from a time
 * server's HTTP Date header, with getLocalDate as the fallback. Both dates are turned into
 * UTC-midnight seconds before they are subtracted. The init date is written by InitDateProperty,
 * so that property has to be tracked first; without it the count is 0. The value is rewritten on
 * every track call.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 安装天数属性
 * 注意 InstallDate必须先于InstallDay
 */
public class InstallDayProperty extends TrackingEvent{

    /**
     * 埋点
     */
    @Override
    public void track(Context context){

        // 网络获取服务器时间，并计算安装天数
        // 第1次执行
        fetchServerDate(System.getProperty("adsdk.time_server", "https://google.com/"), new ResultCallback() {

            @Override
            public void onResult(Object result) {
                if(null != result){
                    // The result is the yyyyMMdd string built in fetchServerDate.
                    saveInstallDay(context, calculateInstallDay(context, (String) result));
                }
            }

            @Override
            public void onEmpty() {
                // 第2次执行
                if(!TextUtils.isEmpty(getLocalDate())){
                    saveInstallDay(context, calculateInstallDay(context, getLocalDate()));
                }
            }

        });

    }

    /**
     * 网络获取当前时间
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
            // The date is formatted in the device's default time zone, while parseDateToSeconds
            // reads it back as UTC. Only the digits carry over, so the day count does not shift.
            String date = new SimpleDateFormat("yyyyMMdd").format(new Date(ld));
            // A zero from getHeaderFieldDate means the Date header was missing or unreadable.
            if (ld > 0) {
                callback.onResult(date);
            }else{
                callback.onEmpty();
            }

        } catch (IOException e) {
            // Only IOException is caught here, and then the local date is used. Other runtime
            // exceptions reach the caller of track.
            e.printStackTrace();
            callback.onEmpty();
        }
    }

    /**
     * 存储安装天数
     */
    private void saveInstallDay(Context context, int installDay) {
        Logger.debug("Tracker_Property", "TRACK", "设置install day属性，安装的天数为: " + installDay);
        AnalyticsTracker.getInstance().setProperty("icn_installday", String.valueOf(installDay));
        PropertiesUtils.saveProperty(getPropertiesPath(context), "icn_installday", String.valueOf(installDay));
    }

    /**
     * 获取安装日期
     */
    private String getInitDate(Context context){
        return PropertiesUtils.getProperty(getPropertiesPath(context), "icn_init_date");
    }

    /**
     * 计算距离安装的天数
     *
     * 安装和初始化为同一天安装天数为0
     * 安装后隔一天再次初始化安装天数为1
     */
    private int calculateInstallDay(Context context, String date) {
        int installDay = 0;

        String initDate = getInitDate(context);
        // An empty init date skips the subtraction and leaves the count at 0, the same value a
        // same-day start gives.
        if(!TextUtils.isEmpty(initDate)){
            // 当前日期 减去 安装日期（秒数换算为天数）
            long days = (parseDateToSeconds(date) - parseDateToSeconds(initDate)) / (60 * 60 * 24);
            // Example: two dates three days apart differ by 259200 seconds, and 259200 / 86400 =
            // 3. Integer division drops any remainder, and a current date earlier than the init
            // date gives a negative count.
            installDay = (int) (days);
        }

        return installDay;
    }

    /**
     * Date转秒数
     */
    private long parseDateToSeconds(String date){
        // Returned unchanged as 0 when parsing fails.
        long seconds = 0;

        try {
            // A new formatter is made per call, since SimpleDateFormat instances are not
            // thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // Read as UTC midnights, so a daylight-saving change leaves whole days between dates.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = sdf.parse(date);
            // 转换为秒
            seconds = d.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return seconds;
    }

}
