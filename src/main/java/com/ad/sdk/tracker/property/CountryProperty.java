/*
 * Reads the region code of the device's preferred locale and, when it is not empty, records it as
 * the Firebase user property icn_country and in the property file at getPropertiesPath. Unlike the
 * one-time properties, it overwrites the stored value on every track call.
 */
package com.ad.sdk.tracker.property;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.ad.sdk.tracker.AnalyticsTracker;
import com.ad.sdk.util.Logger;
import com.ad.sdk.util.PropertiesUtils;

import java.util.Locale;

/**
 * 国家属性
 */
public class CountryProperty extends TrackingEvent {

    /**
     * 埋点
     */
    @Override
    public void track(Context context){

        // 读取系统中的国家代码(国家简称)
        String country = getCountry(context);

        Logger.debug("Tracker_Property", "TRACK", "从语言获取到的国家是: " + country);

        setCountry(context, country);

    }

    /**
     * 设置用户地区
     */
    private void setCountry(Context context, String country){

        // A locale with no region, such as plain "en", gives an empty code, and then nothing is
        // set or saved.
        if (!TextUtils.isEmpty(country)) {
            Logger.debug("Tracker_Property", "TRACK", "设置country属性，当前国家为: " + country);
            AnalyticsTracker.getInstance().setProperty("icn_country", country);
            PropertiesUtils.saveProperty(getPropertiesPath(context), "icn_country", country);
        }

    }

    /**
     * 获取用户国家代码(国家简称)
     * 来源于当前语言环境
     */
    private String getCountry(Context context) {

        // 获取系统语言，例如: zh-CN、en-US
        Configuration configuration = context.getResources().getConfiguration();

        Locale locale; // 系统当前语言
        // From API 24 the configuration holds a LocaleList whose first entry is the user's top
        // choice. Older releases expose only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = configuration.getLocales().get(0); // 首选语言
        } else {
            locale = configuration.locale;
        }

        // 从系统语言中获取用户所在国家(国家简称)
        String country = locale.getCountry().toUpperCase();

        // For a zh-CN locale getCountry gives "CN". Upper-casing keeps the stored code in one
        // form.
        return country;
    }

}
