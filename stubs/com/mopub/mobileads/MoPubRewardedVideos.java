// Stand-in for the MoPub ads SDK's rewarded videos; not rebuilt. Every load fills, and a shown
// video plays for 15 s, completes and closes. Each report reaches the listener on the main looper.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;

public class MoPubRewardedVideos {

    private static final long PLAY_MILLIS = 15000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(String adUnitId) {
        handler.post(() -> {
            if (listener != null) {
                listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static void showRewardedVideo(String adUnitId) {
        handler.post(() -> {
            if (listener != null) {
                listener.onRewardedVideoStarted(adUnitId);
            }
        });
        handler.postDelayed(() -> {
            if (listener != null) {
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
                listener.onRewardedVideoClosed(adUnitId);
            }
        }, PLAY_MILLIS);
    }
}
