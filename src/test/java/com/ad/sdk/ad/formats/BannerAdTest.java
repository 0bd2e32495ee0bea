/*
 * Checks BannerAd's size choice, its minute-based start delay and show time, repeated shows, and
 * placement. The activity comes from GameHarness, and its ad windows are counted through
 * game.adWindows(). Banners that load are registered in UnitRegistry first, and the timed tests
 * move the clock with waitSeconds.
 */
package com.ad.sdk.ad.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.WindowManager;

import com.ad.sdk.ad.UnitRegistry;
import com.ad.sdk.config.AdParams;
import com.ad.sdk.core.session.SessionTimer;
import com.mopub.mobileads.MoPubView;

import org.cocos2dx.javascript.GameHarness;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ad.sdk")
public class BannerAdTest {

    private GameHarness game;

    @Before
    public void setUp() {
        game = new GameHarness();
    }

    @After
    public void tearDown() {
        game.close();
    }

    @Test
    public void sizeIsTheSmallestThatHoldsTheHeight() throws Exception {
        BannerAd banner = new BannerAd(game.controller.get(), "sized");
        // getBannerSize is private, so it is called by reflection, and it reads the height from
        // the params set just before each call.
        Method size = BannerAd.class.getDeclaredMethod("getBannerSize");
        size.setAccessible(true);
        // Each height maps to the size at the same index. 0 and 50 give 50, 51 and 90 give 90, 250
        // gives 250, and 280 gives 280. 281, above the largest size, gives MATCH_VIEW.
        int[] heights = {0, 50, 51, 90, 250, 280, 281};
        MoPubView.MoPubAdSize[] sizes = {
                MoPubView.MoPubAdSize.HEIGHT_50, MoPubView.MoPubAdSize.HEIGHT_50,
                MoPubView.MoPubAdSize.HEIGHT_90, MoPubView.MoPubAdSize.HEIGHT_90,
                MoPubView.MoPubAdSize.HEIGHT_250, MoPubView.MoPubAdSize.HEIGHT_280,
                MoPubView.MoPubAdSize.MATCH_VIEW};
        for (int i = 0; i < heights.length; i++) {
            banner.setAdParams(new AdParams(0, heights[i], -1, 0, 0));
            assertEquals(sizes[i], size.invoke(banner));
        }
    }

    @Test
    public void startDelayAndShowTimeAreMinutes() {
        SessionTimer.getInstance().startTimer();
        BannerAd banner = new BannerAd(game.controller.get(), "delayed");
        UnitRegistry.getInstance().addUnit(banner);
        // Place type 2, height 50, a start delay of 3 minutes, a show time of 2 minutes, and no
        // refresh.
        banner.setAdParams(new AdParams(2, 50, 3, 2, 0));
        banner.load();
        // Three minutes is 180 seconds: at 179 the banner is still hidden, and at 180 it is shown,
        // centered by gravity index 2.
        GameHarness.waitSeconds(179);
        assertFalse(banner.isBannerShown());
        GameHarness.waitSeconds(1);
        assertTrue(banner.isBannerShown());
        WindowManager.LayoutParams params =
                (WindowManager.LayoutParams) game.adWindows().get(0).getLayoutParams();
        assertEquals(Gravity.CENTER, params.gravity);

        // The 2-minute show time runs from the show. 119 seconds later the banner is still up, and
        // at 120 seconds it is hidden and its window removed.
        GameHarness.waitSeconds(119);
        assertTrue(banner.isBannerShown());
        GameHarness.waitSeconds(1);
        assertFalse(banner.isBannerShown());
        assertTrue(game.adWindows().isEmpty());
    }

    @Test
    public void showingAVisibleBannerAgainKeepsOneWindow() {
        BannerAd banner = new BannerAd(game.controller.get(), "refreshed");
        UnitRegistry.getInstance().addUnit(banner);
        // Refresh time 1 and no start delay. A second show while the banner is up still returns
        // true and leaves one window.
        banner.setAdParams(new AdParams(0, 50, -1, 5, 1));
        banner.load();
        GameHarness.idle();
        assertTrue(banner.show());
        GameHarness.idle();
        assertTrue(banner.show());
        GameHarness.idle();
        assertEquals(1, game.adWindows().size());
        assertTrue(banner.isBannerShown());
    }

    @Test
    public void withoutStartDelayALoadedBannerWaitsForShowAd() {
        SessionTimer.getInstance().startTimer();
        BannerAd banner = new BannerAd(game.controller.get(), "waiting");
        UnitRegistry.getInstance().addUnit(banner);
        // With start delay -1, the loaded banner stays hidden for ten minutes until show is
        // called. Place type 9 ends up at the bottom center.
        banner.setAdParams(new AdParams(9, 50, -1, 2, 0));
        banner.load();
        GameHarness.waitSeconds(600);
        assertFalse(banner.isBannerShown());
        assertTrue(banner.show());
        GameHarness.idle();
        WindowManager.LayoutParams params =
                (WindowManager.LayoutParams) game.adWindows().get(0).getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
    }
}
