/*
 * Reads the bottom system window inset of the current activity's decor view as the navigation bar
 * height, and returns 0 when any step fails.
 */
package com.ad.sdk.util;

import com.ad.sdk.ads.SdkManager;

public class NavigationBarUtils {

    /**
     * 获取系统导航栏的高度
     */
    public static int getNavigationBarHeight() {
        try {
            // getRootWindowInsets is null before the view is attached. The exception that follows
            // also yields 0.
            return SdkManager.getInstance().getCurrentActivity().getWindow().getDecorView().getRootWindowInsets().getSystemWindowInsetBottom();
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

}
