package com.ad.sdk.util;

import android.content.Context;

public class DisplayUtils {

    /**
     * Rounds to the nearest pixel at the display's density.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
