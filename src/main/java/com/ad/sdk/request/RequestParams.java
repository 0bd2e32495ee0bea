/*
 * Builds the request bodies sent to the server. The init body combines device_code with a "basic"
 * object of app and device fields, and the ad body holds only the token; both are wrapped by
 * AesCipher.encrypt. The game init body carries the same device fields plus optional attribution
 * values, but is only URL-safe Base64 of plain JSON. The static fields are read when a body is
 * built, so they must be set before the request that needs them.
 */
package com.ad.sdk.request;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import com.ad.sdk.util.AdvertisingIdUtils;
import com.ad.sdk.util.AppInfo;
import com.ad.sdk.util.DeviceUtils;
import com.ad.sdk.util.LocaleUtil;
import com.ad.sdk.util.NetworkUtil;

import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
    public static final String TAG=RequestParams.class.getSimpleName();
    /**
     * Sent as device_code in the init body; it stays empty unless set from outside.
     */
    public static String deviceCode="";
    public static String mediaSource="";
    public static String campaign="";

    public static String buildInitParams(Context context){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("device_code",deviceCode);

            JSONObject basicObject=new JSONObject();
            basicObject.put("pkg_name", AppInfo.getPackageName(context));
            basicObject.put("ver_code",AppInfo.getVersionCode(context));
            basicObject.put("ver_name", AppInfo.getVersionName(context));
            // The SDK version is sent as a string here but as the number 2 in buildGameInitParams.
            basicObject.put("sdk_ver", "2.0.2");
            basicObject.put("gaid",AdvertisingIdUtils.getAdvertisingId(context));
            basicObject.put("os", "Android");
            basicObject.put("os_ver", Build.VERSION.RELEASE);
            basicObject.put("os_lang", LocaleUtil.getLocale(context));
            basicObject.put("brand", Build.BRAND);
            basicObject.put("model", Build.MODEL);
            // The x value of the point is sent as the width and y as the height.
            Point screenSize= DeviceUtils.getScreenSize(context);
            basicObject.put("scr_height",screenSize.y);
            basicObject.put("scr_width",screenSize.x);
            basicObject.put("dpi", DeviceUtils.getDisplayMetrics(context).densityDpi);
            basicObject.put("net", NetworkUtil.getNetworkType(context));

            jsonObject.put("basic",basicObject);
            Log.e(TAG, "buildInitParams"+jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"构建公参失败"+jsonObject);
        }
        // Wraps the JSON in the random-key envelope, so the same parameters give a different body
        // on each call.
        return AesCipher.encrypt(jsonObject.toString());
    }

    public static String buildGameInitParams(Context context){
        JSONObject jsonObject=new JSONObject();
        try {
            JSONObject basicObject=new JSONObject();
            // mediaSource and campaign must not be null, since isEmpty is called on them; empty
            // values are left out of the body entirely.
            if (!mediaSource.isEmpty()){
            basicObject.put("media_source",mediaSource);
            }
            if (!campaign.isEmpty()){
                basicObject.put("campaign", campaign);
            }
            basicObject.put("pkg_name", AppInfo.getPackageName(context));
            basicObject.put("ver_code",AppInfo.getVersionCode(context));
            basicObject.put("ver_name", AppInfo.getVersionName(context));
            basicObject.put("sdk_ver", 2);
            basicObject.put("gaid",AdvertisingIdUtils.getAdvertisingId(context));
            basicObject.put("os", "Android");
            basicObject.put("os_ver", Build.VERSION.RELEASE);
            basicObject.put("os_lang", LocaleUtil.getLocale(context));
            basicObject.put("brand", Build.BRAND);
            basicObject.put("model", Build.MODEL);
            Point screenSize= DeviceUtils.getScreenSize(context);
            basicObject.put("scr_height",screenSize.y);
            basicObject.put("scr_width",screenSize.x);
            basicObject.put("dpi", DeviceUtils.getDisplayMetrics(context).densityDpi);
            basicObject.put("net", NetworkUtil.getNetworkType(context));
            jsonObject.put("basic",basicObject);
            Log.d(TAG, "toGameInitParams"+jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"toGameInitParams"+jsonObject);
            // The failure path returns the partly built object in the same encoding as the success
            // path.
            return Base64.getUrlEncoder().encodeToString(jsonObject.toString().getBytes());
        }
        // getBytes uses the platform default charset, and the URL-safe encoder replaces + and /
        // with - and _ but keeps padding.
        return Base64.getUrlEncoder().encodeToString(jsonObject.toString().getBytes());
    }
    public static String buildAdParams(Context context,String token){
        JSONObject jsonObject=new JSONObject();
        try {
            // With a null token, org.json removes the key, so the encrypted body becomes an empty
            // object.
            jsonObject.put("token",token);
            Log.d(TAG, "buildAdParams");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"buildAdParams");
            return AesCipher.encrypt(jsonObject.toString());
        }
        return AesCipher.encrypt(jsonObject.toString());
    }
}
