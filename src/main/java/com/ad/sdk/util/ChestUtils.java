/*
 * A small string key-value store over a private SharedPreferences file, and the getChestValue and
 * putChestValue shortcuts always use the file named "chest". A null context or an empty key turns
 * reads into the default value and writes into no-ops. Any exception is swallowed in the same way.
 */
package com.ad.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 存储工具
 * 封装存储获取操作
 */
public class ChestUtils {
    public ChestUtils() {
    }

    /**
     * 从存储加器中获取存储内容
     *
     * @param name      保存文件名
     * @param key       key
     * @param defValue  默认值
     */
    public static String getChestString(Context context, String name, String key, String defValue) {
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                return prefs.getString(key, defValue);
            } catch (Exception e) { }
        }
        return defValue;
    }

    /**
     * 从存储加器中获取存储内容
     *
     * @param key key
     */
    public static String getChestValue(Context context, String key){
        // Missing keys and all failures read as an empty string, which callers treat as not
        // stored.
        return getChestString(context, "chest", key, "");
    }

    /**
     * 将内容存入存储加器
     *
     * @param name      保存文件名
     * @param key       key
     * @param val       要存放的内容
     */
    public static void putChestString(Context context, String name, String key, String val) {
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, val);
                // commit writes synchronously and its boolean result is ignored. A read right
                // after it returns the new value.
                editor.commit();
            } catch (Exception e) {}
        }
    }

    public static void putChestValue(Context context, String key, String val){
        putChestString(context, "chest", key, val);
    }

}
