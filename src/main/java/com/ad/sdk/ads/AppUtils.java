package com.ad.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.ad.sdk.util.Logger;
import com.ad.sdk.util.PrefsUtils;

import java.util.Map;

/**
 * Application-level utility methods for SDK lifecycle and data handling.
 * <p>
 * Utilities:
 * - Version checking and upgrade tracking
 * - Media source attribution persistence
 * - Conversion data extraction from AppsFlyer
 * - Window flag manipulation
 */
public class AppUtils {

    public static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Checks if the stored SDK version is older than 2 and, if so, stores 2 as the new version.
     *
     * @param activity Application activity for preference access
     * @return true if this is an upgrade, false otherwise
     */
    public static boolean isSdkUpgrade(Context activity) {
        int sdkVersion = PrefsUtils.getInt(activity, "ChestInit", "sdk_version");
        boolean isUpgrade = sdkVersion < 2;

        if (isUpgrade) {
            // Update stored version to current
            PrefsUtils.putInt(activity, "ChestInit", "sdk_version", 2);

            Logger.debug(TAG, "SDK-isSdkUpgrade", " sdk upgrade " + sdkVersion + " to 2");
        }
        return isUpgrade;
    }

    /**
     * Stores media source if provided, otherwise returns cached value.
     *
     * @param act Application activity for preference access
     * @param mediaSource Media source from AppsFlyer conversion data
     * @return Current or newly cached media source
     */
    public static String getAndSaveMediaSource(Context act, String mediaSource) {
        if (!mediaSource.isEmpty()) {
            PrefsUtils.putString(act, "ChestInit", "af_media_source", mediaSource);
            Logger.debug(TAG, "SDK-getAndSaveMediaSource", "first get mediaSource:" + mediaSource);
            return mediaSource;
        }
        return getSavedMediaSource(act);
    }

    /**
     * Retrieves previously saved media source.
     * Defaults to "organic" if no value is found.
     *
     * @param act Application activity for preference access
     * @return Saved media source or "organic"
     */
    public static String getSavedMediaSource(Context act) {
        String mediaSource = PrefsUtils.getString(act, "ChestInit", "af_media_source");
        Logger.debug(TAG, "SDK-getSPMediaSource", "cache get mediaSource:" + mediaSource);
        return mediaSource.isEmpty() ? "organic" : mediaSource;
    }

    /**
     * Clears FLAG_NOT_TOUCHABLE on the current activity's window so it receives touch input again.
     */
    public static void clearWindowFlags() {
        Activity activity = SdkManager.getInstance().getCurrentActivity();
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Safely extracts conversion data value from AppsFlyer attribution map.
     * Handles null checks and missing keys.
     *
     * @param conversionData Map from AppsFlyer attribution callback
     * @param key Attribute key to retrieve (e.g., "media_source", "campaign")
     * @param defaultValue Fallback value if key is missing or null
     * @return Retrieved value or default
     */
    public static String getConversionValue(Map<String, Object> conversionData, String key, String defaultValue) {
        if (conversionData == null){
            return "conversionData is null";
        }
        if (conversionData.containsKey(key) && conversionData.get(key) != null){
            return conversionData.get(key).toString();
        }
        return defaultValue;
    }
}
