// Stand-in for the MoPub ads SDK (com.mopub.common.MoPub), whose servers can't be reached here;
// not rebuilt. It keeps no location settings and reports initialization finished on the main
// looper.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {

    public enum LocationAwareness { TRUNCATED }

    public static void setLocationAwareness(LocationAwareness locationAwareness) {
    }

    public static void setLocationPrecision(int precision) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }
}
