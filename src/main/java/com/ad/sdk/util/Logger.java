/*
 * Formats log lines as "[module][action]: content" under the tag AD-SDK. error always logs, while
 * debug logs only when debugEnabled is set.
 */
package com.ad.sdk.util;

import android.util.Log;

public class Logger {

    private static String tag = "AD-SDK";

    // debug开关，若是发布版，debugEnabled为false，log不会打印
    private static boolean debugEnabled = "release".equals("debug");


    public static void debug(String module, String action, String content) {
        // The two literals compared for debugEnabled differ, so it is false and debug prints
        // nothing.
        if (debugEnabled) {
            Log.d(tag, format(module, action, content));
        }
    }

    public static void error(String module, String action, String content) {
        Log.e(tag, format(module, action, content));
    }

    private static String format(String module, String action, String content) {
        return "[" + module + "][" + action  + "]: " + content;
    }

}
