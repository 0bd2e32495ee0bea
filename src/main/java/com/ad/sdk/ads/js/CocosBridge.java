package com.ad.sdk.ads.js;

import com.ad.sdk.ads.SdkManager;
import com.ad.sdk.util.Logger;

/**
 * Outbound bridge from Android native code to Cocos JavaScript.
 */
public class CocosBridge {

    private static final String TAG = CocosBridge.class.getSimpleName();

    /**
     * Builds a cc.native.native_java_javascript call and passes it to the registered JS callback.
     *
     * @param op Result flag (1 or 0)
     * @param type Operation type identifier
     * @param data Plain text data
     */
    public static void sendNativeToJs(int op, int type, String data) {
        String jsStr = buildJsCall(op, type, data);
        Logger.debug(TAG, "COCOS", "native_java_javascript:" + jsStr);
        SdkManager.getInstance().sendToCocos(jsStr);
    }

    /**
     * Constructs the JavaScript function call string for Cocos bridge.
     * Format: cc.native.native_java_javascript(op,type,"data")
     *
     * @param op Result flag
     * @param type Operation type value
     * @param data Data payload (escaped and wrapped in double quotes)
     * @return Formatted JavaScript call string
     */
    private static String buildJsCall(int op, int type, String data) {
        String escaped = String.valueOf(data).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        return String.format("cc.native.native_java_javascript(%d,%d,\"%s\")", op, type, escaped);
    }
}
