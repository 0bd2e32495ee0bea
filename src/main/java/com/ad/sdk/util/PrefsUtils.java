/*
 * Typed get and put helpers over a named private SharedPreferences file. Every call reopens the
 * file named by keyFile and keeps the handle and editor in static fields shared by all methods.
 * Writes use apply, so they reach memory at once and disk asynchronously.
 */
package com.ad.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *  SharedPreferences 本地存储器
 *  封装数据存储与读取
 */
public class PrefsUtils {
    /**
     * Overwritten on every call, so no value carries over between calls.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public static void putString(Context context, String keyFile, String key, String value){
        prefs = context.getSharedPreferences(keyFile, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putString(key, value);
        // apply returns before the disk write finishes, but later gets in the same process already
        // see the new value.
        editor.apply();
    }

    public static void putLong(Context context, String keyFile, String key, long value){
        prefs = context.getSharedPreferences(keyFile, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putInt(Context context, String keyFile, String key, int value){
        prefs = context.getSharedPreferences(keyFile, Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static String getString(Context context, String keyFile, String key){
        prefs = context.getSharedPreferences(keyFile, Context.MODE_PRIVATE);
        // Missing keys give "", 0L or 0 rather than null.
        if (prefs.contains(key)){
            return prefs.getString(key, "");
        } else {
            return "";
        }
    }

    public static Long getLong(Context context, String keyFile, String key){
        prefs = context.getSharedPreferences(keyFile, Context.MODE_PRIVATE);
        if (prefs.contains(key)){
            return prefs.getLong(key, 0l);
        } else {
            return 0l;
        }
    }

    public static int getInt(Context context, String keyFile, String key){
        prefs = context.getSharedPreferences(keyFile, Context.MODE_PRIVATE);
        if (prefs.contains(key)){
            return prefs.getInt(key, 0);
        } else {
            return 0;
        }
    }

    public static void clear(Context context, String keyFile) {
        prefs = context.getSharedPreferences(keyFile, Context.MODE_PRIVATE);
        editor = prefs.edit();
        // clear removes every key in keyFile, not only the keys this class wrote.
        editor.clear();
        editor.apply();
    }

}
