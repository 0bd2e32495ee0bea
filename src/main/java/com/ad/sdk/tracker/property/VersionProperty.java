/*
 * Records the app version name the first time tracking runs, as icn_init_version in Firebase and
 * in the property file. needsTracking answers true only while that key is empty, so after an
 * upgrade the first version stays in place.
 */
package com.ad.sdk.tracker.property;

import android.content.Context;
import android.text.TextUtils;

import com.ad.sdk.tracker.AnalyticsTracker;
import com.ad.sdk.util.AppInfo;
import com.ad.sdk.util.Logger;
import com.ad.sdk.util.PropertiesUtils;

/**
 * 版本属性
 * 记录1次，不更新
 */
public class VersionProperty extends TrackingEvent {

    /**
     * 埋点
     */
    @Override
    public void track(Context context) {

        // The name comes from AppInfo. An empty result is logged but not saved.
        String version = AppInfo.getVersionName(context);
        Logger.debug("Tracker_Property", "TRACK", "版本名为: " + version);

        saveVersion(context, version);
    }

    /**
     * 存储版本号
     * 需再次判断是否已存在
     */
    private void saveVersion(Context context, String version) {
        // 版本号不为空，且首次存储
        if (!TextUtils.isEmpty(version) && needsTracking(context)) {
            Logger.debug("Tracker_Property", "TRACK", "设置version属性，当前版本为: " + version);
            AnalyticsTracker.getInstance().setProperty("icn_init_version", version);
            PropertiesUtils.saveProperty(getPropertiesPath(context), "icn_init_version", version);
        }
    }

    /**
     * 是否需要版本号
     * 只存储1次，不更新
     */
    @Override
    boolean needsTracking(Context context) {

        // 没有找到版本号
        if (TextUtils.isEmpty(PropertiesUtils.getProperty(getPropertiesPath(context), "icn_init_version"))) {
            return true;
        }else{
            return false;
        }

    }

}
