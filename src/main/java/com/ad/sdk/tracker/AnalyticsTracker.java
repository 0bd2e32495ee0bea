/*
 * Wraps one shared FirebaseAnalytics instance behind a lazily created singleton, so the tracking
 * properties report events and user properties through a single object. init must run before
 * logEvent or setProperty. Until it does, both calls are dropped with a debug log instead of
 * throwing.
 */
package com.ad.sdk.tracker;

import android.app.Activity;
import android.os.Bundle;

import com.ad.sdk.util.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Firebase 分析跟踪器
 * 封装 Firebase 事件与用户属性统计上报
 */
public class AnalyticsTracker {

    private final String TAG = AnalyticsTracker.class.getSimpleName();
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is built
     * lazily and the JVM's class initialisation makes sure it is built once.
     */
    private static class SingletonHolder {
        public static AnalyticsTracker INSTANCE = new AnalyticsTracker();
    }

    private AnalyticsTracker(){

    }

    public static AnalyticsTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Activity context) {
        // Calling init again only replaces the reference with the app-wide FirebaseAnalytics
        // instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * 分析上报
     * @param eventName 事件名称
     * @param params    事件参数
     */
    public synchronized void logEvent(String eventName, Bundle params) {
        if (checkInitialized()) {
            firebaseAnalytics.logEvent(eventName, params);
        }
    }

    /**
     * 埋点用户属性
     * @param name  用户属性名
     * @param value 用户属性值
     */
    public void setProperty(String name, String value) {
        if (checkInitialized()) {
            firebaseAnalytics.setUserProperty(name, value);
        }
    }

    /**
     * 检查是否初始化
     */
    private boolean checkInitialized() {
        // Null means init has not run yet, and callers skip the Firebase call when this returns
        // false.
        if (null == firebaseAnalytics) {
            Logger.debug(TAG, "checkNotNull", "FirebaseAnalytics is null, please call init first");
            return false;
        }
        return true;
    }

}
