/*
 * Entry points the Cocos JavaScript side calls into Java. native_javascript_java takes a JSON
 * command with a numeric Tag, a Func name and a Form string, runs it on the current activity's UI
 * thread and dispatches to SdkManager. Results go back through CocosBridge.sendNativeToJs as 1 for
 * true or 0 for false with the same Tag, or the Tag is kept in a static SdkManager field instead.
 * The other methods return device, version and network details for AppActivity.myApp.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.util.Pair;

import com.ad.sdk.ads.AdCallbacks;
import com.ad.sdk.ads.SdkManager;
import com.ad.sdk.ads.js.CocosBridge;
import com.ad.sdk.util.AppInfo;
import com.ad.sdk.util.DeviceUtils;
import com.ad.sdk.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizNative {

    private static final String TAG = "BizNative";

    private static final String INIT_SDK = "initSDK";
    private static final String LOAD_AD = "loadAD";
    private static final String LOAD_VIDEO = "loadVideo";
    private static final String LOAD_INTER = "loadInter";
    private static final String SHOW_AD = "showAD";
    private static final String SHOW_VIDEO = "showVideo";
    private static final String SHOW_INTER = "showInter";
    private static final String IS_VIDEO = "hasRewardedVideo";
    private static final String IS_INTER = "hasInter";
    private static final String CACHE_AD = "checkCache";
    private static final String CLOSE_AD = "closeAd";
    private static final String SDK_EVENT = "event";
    private static final String GET_AND_LOAD_AD = "getAndLoadAd";

    public static void native_javascript_java(final String json) {
        SdkManager.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "native_javascript_java:" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Tag is required: a command without it makes getInt throw, the exception is
                    // only printed, and nothing runs. Func and Form default to the empty string
                    // when absent.
                    int tag = jsonObject.getInt("Tag");
                    String func = jsonObject.optString("Func");
                    String form = jsonObject.optString("Form");
                    // A Func with no matching case is ignored and gets no reply.
                    switch (func) {
                        case GET_AND_LOAD_AD:
                            // Here and in the load and show cases the Tag is stored in a static
                            // SdkManager field rather than sent back from this method.
                            SdkManager.initCode = tag;
                            SdkManager.getInstance().fetchConfig();
                            break;
                        case INIT_SDK:
                            SdkManager.getInstance().init(SdkManager.getInstance().getCurrentActivity(),
                                    form, new AdCallbacks.AdInitCallback() {
                                        @Override
                                        public void onInitResult(boolean isSuccess,
                                                      String failedReason) {
                                            Log.d("AppActivity", " ChestnutAd init " + isSuccess + " message " + failedReason);
                                            // failedReason passes through unchanged as the reply
                                            // message, with 1 or 0 for the init outcome.
                                            CocosBridge.sendNativeToJs(isSuccess ? 1 : 0, tag, failedReason);
                                        }
                                    });
                            break;
                        case LOAD_AD:
                            SdkManager.loadCode = tag;
                            SdkManager.getInstance().reloadAds(form);
                            break;
                        case SHOW_AD:
                            // optInt yields 0 when showPosition is missing, so such a command
                            // takes the plain showAd branch; e.g. showPosition 2 goes to
                            // updateAdState instead.
                            int showPosition = jsonObject.optInt("showPosition");
                            SdkManager.showCode = tag;
                            // Both codes receive the same Tag.
                            SdkManager.playCode = tag;
                            if (showPosition > 0) {
                                SdkManager.getInstance().updateAdState(form, showPosition, new Pair<>(846, 700));
                            } else {
                                SdkManager.getInstance().showAd(form);
                            }
                            break;
                        case CACHE_AD:
                            // Replies 1 if an ad for this Form is loaded, else 0, echoing the Tag.
                            CocosBridge.sendNativeToJs(SdkManager.getInstance().isAdLoaded(form) ?
                                    1 : 0, tag, "");
                            break;
                        case CLOSE_AD:
                            CocosBridge.sendNativeToJs(SdkManager.getInstance().closeAd(form) ?
                                    1 : 0, tag, "");
                            break;
                        case SDK_EVENT:
                            CocosBridge.sendNativeToJs(SdkManager.getInstance().trackEvent(form) ? 1 : 0,
                                    tag, "");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getDeviceId(String json) {
        return DeviceUtils.getDeviceId(AppActivity.myApp);
    }

    public static String getAppVersionName(String json) {
        return AppInfo.getVersionName(AppActivity.myApp);
    }

    /**
     * The boolean goes straight back to the calling script.
     */
    public static boolean isNetworkAvailable(String json) {
        return NetworkUtil.isNetworkAvailable(AppActivity.myApp);
    }
}
