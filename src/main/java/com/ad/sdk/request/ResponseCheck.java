/*
 * Classifies decoded server replies by their numeric code field; a missing or non-numeric code
 * reads as 0 and matches neither check.
 */
package com.ad.sdk.request;

import org.json.JSONObject;

public final class ResponseCheck {

    public static boolean isSuccess(JSONObject json) {
        int code = json.optInt("code");
        return code == 200;
    }

    public static boolean isNotAcceptable(JSONObject json) {
        int code = json.optInt("code");
        return code == 406;
    }

}
