/*
 * Supplies a device identifier and the display size. getDeviceId builds the ID once, caches it in
 * the chest store under device_id, and returns the cached value on every later call. getScreenSize
 * reads the pixel width and height from the resources' display metrics.
 */
package com.ad.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * 设备判断工具类
 */
public class DeviceUtils {

    /**
     * 获取设备ID
     * 由 Settings.Secure.ANDROID_ID 生成，无效时随机生成
     */
    public synchronized static String getDeviceId(Context context) {

        // Synchronized so two first calls cannot each generate and store a different random ID.
        String deviceId = ChestUtils.getChestValue(context, "device_id");
        if (TextUtils.isEmpty(deviceId)) {

            try {
                String andId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                UUID uuid = null;

                // A usable ANDROID_ID, other than the one excluded literal, gives a name-based
                // UUID, so the same ANDROID_ID always maps to the same device ID. Otherwise a
                // random UUID is used, and only storage keeps it stable.
                if (!TextUtils.isEmpty(andId) && !"9774d56d682e549c".equals(andId)) {
                    uuid = UUID.nameUUIDFromBytes(andId.getBytes("utf8"));
                } else {
                    uuid = UUID.randomUUID();
                }

                if (null != uuid) {
                    deviceId = uuid.toString();
                }

                if (!TextUtils.isEmpty(deviceId)) {
                    // 存储DeviceId
                    ChestUtils.putChestValue(context, "device_id", deviceId);
                }

            } catch (Exception e) {
            }
        }

        // Stays empty if an exception hits before a UUID is made.
        return deviceId;
    }

    public static DisplayMetrics getDisplayMetrics(Context context){
        Resources resources = context.getResources();
        // The metrics follow the context's current configuration, so width and height swap with
        // orientation.
        return resources.getDisplayMetrics();
    }

    /**
     * 获取屏幕尺寸，不包含虚拟功能键高度
     */
    public static Point getScreenSize(Context context){
        DisplayMetrics dm = getDisplayMetrics(context);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return new Point(screenWidth, screenHeight);
    }

}
