/*
 * Fetches the SDK's init data and ad-unit configuration from a server and caches each reply in
 * shared preferences with an expiry time, so later calls within that time are answered locally.
 * init stores a token and fills the static keyMap with four third-party keys. loadAdConfig then
 * sends that token to get loader and player settings, which are parsed into the static UnitConfig.
 * Request bodies are built by RequestParams and replies decoded with AesCipher; results reach the
 * caller through notifyResult on the main thread. A 406 reply to the ad request triggers
 * updateToken, which renews the token and repeats the ad request, so init is expected to run
 * before loadAdConfig.
 */
package com.ad.sdk.request;

import android.content.Context;
import android.util.Log;

import com.ad.sdk.ads.ThreadUtils;
import com.ad.sdk.config.UnitConfig;
import com.ad.sdk.tracking.HttpClient;
import com.ad.sdk.util.Logger;
import com.ad.sdk.util.PrefsUtils;

import java.util.HashMap;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {
    public static String TAG=AdConfigManager.class.getSimpleName();
    /**
     * Replaced on every successful-code ad reply, before the loader and player parse is checked,
     * and stays null until the first one; getAdConfig hides the null.
     */
    private static UnitConfig adConfig;

    /**
     * Seeded with empty strings below, so getKey returns "" instead of null for the four known
     * names before init has run.
     */
    private static HashMap<String,String > keyMap=new HashMap<>();
    public static String appsflyerKey="appsflyer_key";
    public static String facebookKey="facebook_key";
    public static String mopubKey="mopub_key";
    public static String applovinKey="applovin_key";
    private static String customData ="";
    static {
        keyMap.put(appsflyerKey,"");
        keyMap.put(facebookKey,"");
        keyMap.put(mopubKey,"");
        keyMap.put(applovinKey,"");
    }

    /**
     * Always invoked through notifyResult, so it runs on the main thread whether the result came
     * from the network or from the cache.
     */
    public interface ResultCallback {
        void onResult(boolean success, String msg);
    }

    //广告初始化 获取token
    public static void init(Context context, ResultCallback callback) {
        // Expired means the current time is past the stored init_timestamp, so a stale or
        // never-written timestamp sends the request.
        boolean expired = isInitExpired(context);
        Log.d(TAG," isCache init "+(!expired));
        if (expired) {
            String params = RequestParams.buildInitParams(context);
            Log.d(TAG," initConfig Params: "+params);
            // The server base comes from the adsdk.server system property, falling back to the
            // literal default when the property is unset.
            HttpClient.getInstance().post(System.getProperty("adsdk.server", "https://sdk.example") + "/sdk/v1/ad/init", params, new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Response response) {
                    ResponseBody body = response.body();
                    JSONObject jsonObject = null;
                    String responseStr = "";
                    try {
                        // Any failure here, such as a null body, a malformed envelope or bad JSON,
                        // lands in the catch and is reported with whatever text was decoded.
                        responseStr = AesCipher.decryptStream(body.byteStream());
                        Logger.debug(TAG,"REQUEST","init: isCache false responseStr:"+responseStr);
                        jsonObject = new JSONObject(responseStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                       notifyResult(false, "json parse error: " + responseStr,callback);
                       return;
                    }
                    boolean success = ResponseCheck.isSuccess(jsonObject);
                    if (success) {
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        // The token is saved before app_info is checked, so a success reply
                        // without app_info still updates the token but reports failure below.
                        String newToken = dataJson.optString("token");
                        PrefsUtils.putString(context, "ChestInit", "token", newToken);
                        JSONObject appJson = dataJson.optJSONObject("app_info");
                        if (appJson!=null) {
                            long cacheTm = appJson.optInt("cache_tm");
                            // cache_tm is in minutes; for example cache_tm 30 gives an expiry of
                            // now plus 1,800,000 ms.
                            long cacheTime = System.currentTimeMillis() + cacheTm * 60 * 1000L;
                            PrefsUtils.putLong(context, "ChestInit", "init_timestamp", cacheTime);
                            // The whole decoded reply is stored so the cache path below can
                            // rebuild keyMap from data.app_info without a request.
                            PrefsUtils.putString(context,"ChestInit","init_config",responseStr);
                            keyMap.put(appsflyerKey,appJson.optString("appsflyer_key"));
                            keyMap.put(facebookKey,appJson.optString("facebook_key"));
                            keyMap.put(mopubKey,appJson.optString("mopub_key"));
                            keyMap.put(applovinKey,appJson.optString("applovin_key"));
                            notifyResult(true, "sdk get init data success",callback);

                            return;
                        }
                    }
                    // Reached when the code is not 200 or when app_info is missing.
                    notifyResult(false, "json parse error: " + responseStr,callback);
                }

                @Override
                public void onFailure() {
                    notifyResult(false, "sdk request init error",callback);
                }
            });
        } else {
            String responseStr = PrefsUtils.getString(context,"ChestInit","init_config");
            Logger.debug(TAG,"REQUEST","init: isCache true responseStr:"+responseStr);
            // An empty stored string is treated as no usable cached init and reported as a failure
            // rather than triggering a request.
            if (responseStr.isEmpty()){
                notifyResult(false, "sdk request init error",callback);
                return;
            }
            //判断是否没有获取到参数
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                JSONObject  dataJson = jsonObject.optJSONObject("data");
                JSONObject appJson = dataJson.optJSONObject("app_info");
                if (appJson!=null) {
                    // On this path the key values are trimmed before storing, which the network
                    // path does not do.
                    keyMap.put(appsflyerKey,appJson.optString("appsflyer_key").trim());
                    keyMap.put(facebookKey,appJson.optString("facebook_key").trim());
                    keyMap.put(mopubKey,appJson.optString("mopub_key").trim());
                    keyMap.put(applovinKey,appJson.optString("applovin_key").trim());
                    notifyResult(true, "sdk get init data success",callback);
                }else {
                    notifyResult(false, "sdk request init error",callback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                notifyResult(false, "sdk request init error",callback);
            }
        }
    }

    //广告配置获取
    public static void loadAdConfig(Context context, ResultCallback callback) {
        // Uses its own ad_config_timestamp, written only when a network reply parses successfully.
        boolean expired = isAdConfigExpired(context);

        if (expired) {
            requestAdConfig(context, callback);
        } else {
            String responseStr = PrefsUtils.getString(context,"ChestAds","ad_config");
            try {
                // Passing true stops parseAdResponse from rewriting the cache and makes a failed
                // loader or player parse fall back to the network.
                parseAdResponse(context, true, responseStr, callback);
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed cached JSON is not reported as an error; the config is fetched again
                // instead.
                requestAdConfig(context, callback);
            }
        }
    }

    private static void requestAdConfig(Context context, ResultCallback callback ) {
        // Reads the token that init or updateToken stored; the ad request depends on it being
        // current.
        String tokenStr = PrefsUtils.getString(context,"ChestInit","token");
        String params =RequestParams.buildAdParams(context,tokenStr);
        Log.d(TAG," getAdConfig Params: "+params);
        HttpClient.getInstance().post(System.getProperty("adsdk.server", "https://sdk.example") + "/sdk/v1/ad/reqAd", params, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                ResponseBody body = response.body();
                try {
                    String responseStr = AesCipher.decryptStream(body.byteStream());
                    // false marks this as fresh data, so a successful parse stores the reply and
                    // its expiry.
                    parseAdResponse(context,false, responseStr, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyResult(false, "json parse error",callback);
                }
            }

            @Override
            public void onFailure() {
                notifyResult(false, "sdk request adConfig error",callback);
            }
        });
    }

    /**
     * Repeats the init request only to renew the token; keyMap and the init cache are left
     * untouched before the ad request is retried.
     */
    private static void updateToken(Context context, ResultCallback callback ) {
            String params = RequestParams.buildInitParams(context);
        Log.d(TAG," updateToken Params: "+params);
            HttpClient.getInstance().post(System.getProperty("adsdk.server", "https://sdk.example") + "/sdk/v1/ad/init", params, new HttpClient.ResponseCallback() {
                @Override
                public void onSuccess(Response response) {
                    ResponseBody body = response.body();
                    JSONObject jsonObject = null;
                    try {
                        String responseStr = AesCipher.decryptStream(body.byteStream());
                        jsonObject = new JSONObject(responseStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyResult(false, "sdk request init error",callback);
                        return;
                    }

                    boolean success =ResponseCheck.isSuccess(jsonObject);
                    if (success) {
                        JSONObject dataJson = jsonObject.optJSONObject("data");
                        String newToken = dataJson.optString("token");
                        PrefsUtils.putString(context, "ChestInit", "token", newToken);
                        //存了token后重新获取广告配置信息
                        requestAdConfig(context, callback);
                        return;
                    }
                    notifyResult(false, "sdk request init error",callback);

                }

                @Override
                public void onFailure() {
                    notifyResult(false, "sdk request init error",callback);
                }
            });
    }

    //广告配置信息解析
    private static boolean parseAdResponse(Context context, boolean isCache,String responseStr,  ResultCallback callback) throws JSONException {
        Logger.debug(TAG,"REQUEST", "parseAdResponse: isCache "+isCache+" responseStr "+responseStr);
        JSONObject jsonObject = new JSONObject(responseStr);
        boolean success =ResponseCheck.isSuccess(jsonObject);
        if (success) {
            JSONObject dataJson = jsonObject.optJSONObject("data");
            String loader = dataJson.optString("loader");
            String player = dataJson.optString("player");
            adConfig = new UnitConfig(loader, player);
            Logger.debug(TAG,"REQUEST", "parseAdResponse: isCache "+isCache+" getAdConfig config: "+ adConfig.toString());
            // The && stops early, so the player settings are not parsed when the loader settings
            // fail.
            boolean parse = adConfig.parseLoaderJson() && adConfig.parsePlayerJson();
            if (parse) {
                if (!isCache) {
                    int cacheTm = dataJson.optInt("cache_tm");
                    // Example: cache_tm 10 gives an expiry of now plus 600,000 ms. The timestamp
                    // goes to ChestInit and the body to ChestAds, so clearCache removes the body
                    // but not this expiry.
                    PrefsUtils.putLong(context, "ChestInit", "ad_config_timestamp", System.currentTimeMillis() + cacheTm * 60 * 1000);
                    PrefsUtils.putString(context, "ChestAds", "ad_config", responseStr);
                }
                notifyResult(true, "sdk init success",callback);
                return true;
            }else {
                if (isCache){
                    // A cached config that no longer parses is refetched from the network instead
                    // of being reported as a failure.
                    requestAdConfig(context,callback);
                }else {
                    notifyResult(false, "json parse error",callback);
                }
            }
        }else{
            // Code 406 is handled as a rejected token: updateToken renews it and repeats the ad
            // request.
            if (ResponseCheck.isNotAcceptable(jsonObject)) {
                updateToken(context,callback);
            } else {
                 notifyResult(false, "sdk request init error",callback);
            }
        }
        // The returned value is true only when the config parsed; loadAdConfig ignores it and
        // relies on the callback.
        return false;
    }


    private static boolean isInitExpired(Context context){
        long timestamp = PrefsUtils.getLong(context,"ChestInit","init_timestamp");
        // Strictly greater, so a timestamp equal to the current time still counts as fresh.
        return System.currentTimeMillis()>timestamp;
    }

    private static boolean isAdConfigExpired(Context context) {
        long timestamp = PrefsUtils.getLong(context, "ChestInit", "ad_config_timestamp");
        return System.currentTimeMillis() > timestamp;
    }

    /**
     * 在主线程/UI线程 环境中执行
     */
    private static void notifyResult(boolean success, String msg,  ResultCallback callback) {
        // The callback is only dereferenced inside the posted Runnable, so a null callback fails
        // on the main thread rather than at the call site.
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                //推送到UI结点
                callback.onResult(success, msg);
            }
        });
    }

    public static String getKey(String key){
        // Gives "" for the four seeded names before init and null for any name that was never put.
        return keyMap.get(key);
    }
    public static void setCustomData(String customData){
        AdConfigManager.customData =customData;
    }

    public static UnitConfig getAdConfig(){
        if (adConfig!=null) {
            return adConfig;
        }else {
            // A new empty UnitConfig is built on each call and never stored, so callers get a
            // non-null value before the first successful load.
            return new UnitConfig("","");
        }
    }

    /**
     * Removes only the ChestAds store; the token, init data and both expiry timestamps in
     * ChestInit remain.
     */
    public static void clearCache(Context context){
        PrefsUtils.clear(context,"ChestAds");
    }


}
