// Stand-in for the Facebook SDK, whose service can't be reached here. Nothing is sent.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void setApplicationId(String id) {
    }

    public static void sdkInitialize(Context context) {
    }
}
