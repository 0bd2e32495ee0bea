package com.ad.sdk.util;

import android.content.Context;

/**
 * Language of the device.
 */
public class LocaleUtil {

    /**
     * The first locale of the configuration as a language tag, for example "en-US".
     */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }
}
