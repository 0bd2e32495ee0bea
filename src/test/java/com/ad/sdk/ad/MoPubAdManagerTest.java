/*
 * Calls MoPubAdManager's listener methods directly with the ad SDK's own argument types and checks
 * what reaches the game: play replies, unit flags, the released state, tracking lines in the log
 * and the activity window's touch flag. Instrumenting com.ad.sdk lets waitSeconds change the time
 * the listener measures between a video's start and its close. FakeUnit registers each id so the
 * listener can find the unit.
 */
package com.ad.sdk.ad;

import static org.cocos2dx.javascript.GameHarness.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.ad.sdk.ad.formats.BaseAd;
import com.ad.sdk.ads.SdkManager;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import org.cocos2dx.javascript.GameHarness;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/**
 * The listener as the ad SDK calls it, with the SDK's clock following the looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ad.sdk")
public class MoPubAdManagerTest {

    private GameHarness game;
    private final MoPubAdManager listener = MoPubAdManager.getInstance();

    @Before
    public void setUp() {
        game = new GameHarness();
    }

    @After
    public void tearDown() {
        game.close();
    }

    /**
     * Plays one rewarded video through start, an optional reward and close, with playCode 7, and
     * returns the reply that the close produces.
     */
    private String play(String unit, int seconds, boolean rewarded) {
        SdkManager.playCode = 7;
        MoPubAdManager manager = MoPubAdManager.getInstance();
        manager.onRewardedVideoStarted(unit);
        GameHarness.waitSeconds(seconds);
        if (rewarded) {
            manager.onRewardedVideoCompleted(Collections.singleton(unit), new MoPubReward());
        }
        manager.onRewardedVideoClosed(unit);
        return game.lastReply();
    }

    @Test
    public void rewardedCountsOnlyWhenRewardedAndOpenLongerThan13Seconds() {
        new FakeUnit(BaseAd.AdType.REWARDED_VIDEO, "rv");
        // Kept open 12 seconds with a reward, the play fails. Kept open 14 seconds without a
        // reward, it also fails. Only 14 seconds with a reward counts as completed.
        assertEquals(reply(0, 7, "play error:rv"), play("rv", 12, true));
        assertEquals(reply(0, 7, "play error:rv"), play("rv", 14, false));
        assertEquals(reply(1, 7, "play Completed:rv"), play("rv", 14, true));
    }

    @Test
    public void loadFailureWhileLoadingMovesTheLoaderOn() {
        FakeUnit unit = new FakeUnit(BaseAd.AdType.REWARDED_VIDEO, "rv_load");
        // With flag 1 set, a no-fill load failure adds flag 8, leaves the unit unreleased, and
        // logs an event named from the unit id plus "_nof", with the error code as p1.
        unit.addFlag(1);
        MoPubAdManager.getInstance().onRewardedVideoLoadFailure("rv_load", MoPubErrorCode.NO_FILL);
        assertTrue(unit.hasFlag(8));
        assertFalse(unit.isReleased());
        assertTrue(logged("trackEvent R_rv_load_nof {p1=NO_FILL}"));

        FakeUnit inter = new FakeUnit(BaseAd.AdType.INTERSTITIAL, "inter_load");
        inter.addFlag(1);
        inter.setReleased(true);
        // The interstitial failure reaches the unit through the id the MoPubInterstitial was built
        // with. A unit marked released before the failure loses that mark.
        MoPubAdManager.getInstance().onInterstitialFailed(new MoPubInterstitial(game.controller.get(), "inter_load"), MoPubErrorCode.NO_FILL);
        assertTrue(inter.hasFlag(8));
        assertFalse(inter.isReleased());
    }

    @Test
    public void failureWhileShowingGivesTouchesBackAndReportsThePlayError() {
        FakeUnit unit = new FakeUnit(BaseAd.AdType.REWARDED_VIDEO, "rv_show");
        unit.addFlag(4);
        // The activity window is made untouchable first, so the test can see the failure clear
        // that flag.
        game.controller.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        MoPubAdManager.getInstance().onRewardedVideoLoadFailure("rv_show", MoPubErrorCode.NO_FILL);
        // With flag 4 set, the same load failure is logged with "_playError" in place of "_nof",
        // and the window takes touches again.
        assertTrue(logged("trackEvent R_rv_show_playError {p1=NO_FILL}"));
        assertEquals(0, game.controller.get().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        SdkManager.playCode = 8;
        // A playback error is reported as a failed play, carrying the play code set just before.
        MoPubAdManager.getInstance().onRewardedVideoPlaybackError("rv_show", MoPubErrorCode.NO_FILL);
        assertEquals(reply(0, 8, "play error:rv_show"), game.lastReply());
    }

    /**
     * Searches the log lines Robolectric recorded under the tag "AppsFlyer" for an exact message.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(item -> item.msg.equals(text));
    }
}
