/*
 * Each test gets a new config server and a harness already past initSDK and getAndLoadAd, and
 * tearDown closes both. The game window's touch flag shows whether a full-screen ad holds the
 * screen. Overlay and banner ads are the LinearLayout windows added through the WindowManager.
 * waitSeconds moves the looper clock, which the instrumented SDK code also reads.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.GameHarness.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad.sdk.R;
import com.ad.sdk.ad.UnitNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;


import adserver.ConfigServer;

/**
 * showAD, checkCache and closeAd from the game's script, after initSDK and getAndLoadAd, with the
 * SDK's clock following the looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ad.sdk")
public class ShowAdsTest {

    private ConfigServer server;
    private GameHarness game;

    @Before
    public void setUp() {
        server = GameHarness.startServer();
        game = new GameHarness();
        game.initAndLoad();
    }

    @After
    public void tearDown() {
        game.close();
        server.stop();
    }

    /**
     * True when FLAG_NOT_TOUCHABLE is clear on the game's window, so touches reach the game.
     */
    private boolean touchable() {
        int flags = game.controller.get().getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    /**
     * Like send, but with a showPosition field that sets the ad window's y offset.
     */
    private void showAtPosition(int tag, String placement, int position) {
        game.sendJson("{\"Tag\":" + tag + ",\"Func\":\"showAD\",\"Form\":\"" + placement
                + "\",\"showPosition\":" + position + "}");
    }

    @Test
    public void rewardedVideoPlaysCompletesAndReloads() {
        game.awaitReady("reward");
        game.send(10, "showAD", "reward");
        assertEquals(reply(1, 10, " ad show success"), game.lastReply());
        assertFalse(touchable());

        // The rewarded unit completes after 15 seconds, and the game takes touches again.
        GameHarness.waitSeconds(15);
        assertEquals(reply(1, 10, "play Completed:rv_unit_1"), game.lastReply());
        assertTrue(touchable());
        // The shown ad used up the cache: checkCache answers 0 now, 1 after another second's
        // reload, and 0 for an unknown placement.
        game.send(11, "checkCache", "reward");
        assertEquals(reply(0, 11, ""), game.lastReply());
        GameHarness.waitSeconds(1);
        game.send(11, "checkCache", "reward");
        assertEquals(reply(1, 11, ""), game.lastReply());
        game.send(11, "checkCache", "nowhere");
        assertEquals(reply(0, 11, ""), game.lastReply());
    }

    @Test
    public void interstitialIsShownThenDismissedAndReloads() {
        game.awaitReady("inter");
        game.send(10, "showAD", "inter");
        assertEquals(reply(1, 10, " ad show success"), game.lastReply());
        assertFalse(touchable());
        // The interstitial completes after 5 seconds, then reloads.
        GameHarness.waitSeconds(5);
        assertEquals(reply(1, 10, "play Completed:inter_unit_1"), game.lastReply());
        assertTrue(touchable());
        GameHarness.waitSeconds(1);
        game.awaitReady("inter");
    }

    private ActivityController<UnitNativeActivity> showFullScreenNative() {
        game.awaitReady("native_full");
        game.send(12, "showAD", "native_full");
        assertEquals(reply(1, 12, " ad show success"), game.lastReply());
        // Robolectric records the started activity without launching it, so the screen is built
        // from that intent.
        Intent intent = shadowOf(game.controller.get()).getNextStartedActivity();
        assertEquals(UnitNativeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UnitNativeActivity.class, intent).setup();
    }

    @Test
    public void fullScreenNativeCountsDownShadesAndClosesWithTheButton() {
        UnitNativeActivity screen = showFullScreenNative().get();
        ViewGroup container = screen.findViewById(R.id.native_container);
        assertEquals(1, container.getChildCount());
        TextView countDown = screen.findViewById(R.id.native_count_down);
        View close = screen.findViewById(R.id.native_cmp);
        View shade = screen.findViewById(R.id.native_shade_middle_v);
        // The countdown starts at 5 seconds: it reads 4s after one, the shade shows after two, and
        // after five the close button appears and the shade goes.
        assertEquals("Ads can be closed after 5s", countDown.getText().toString());
        assertFalse(close.isShown());

        GameHarness.waitSeconds(1);
        assertEquals("Ads can be closed after 4s", countDown.getText().toString());
        GameHarness.waitSeconds(1);
        assertTrue(shade.isShown());
        GameHarness.waitSeconds(3);
        assertTrue(close.isShown());
        assertFalse(shade.isShown());
        // Back is consumed (true) and leaves the screen running.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());

        // The close button completes the play with tag 12 and finishes the screen.
        close.performClick();
        assertEquals(reply(1, 12, "play Completed:native_full_unit_1"), game.lastReply());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fullScreenNativeLeftWithoutCloseIsAPlayError() {
        // Destroying the screen without the close button replies a play error.
        showFullScreenNative().destroy();
        assertEquals(reply(0, 12, "play error:native_full_unit_1"), game.lastReply());
    }

    @Test
    public void overlayNativeStandsAtThePositionAndFallsBackToThePlaceholder() {
        // No awaitReady here: the overlay is shown at y 120 from the top, and its parentView is
        // sized 846 by 700.
        showAtPosition(13, "native_overlay", 120);
        assertEquals(reply(1, 13, " ad show success"), game.lastReply());
        View window = game.adWindows().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(120, params.y);
        assertEquals(Gravity.TOP, params.gravity);
        ViewGroup.LayoutParams size = window.findViewById(R.id.parentView).getLayoutParams();
        assertEquals(846, size.width);
        assertEquals(700, size.height);

        // Closing completes the play and removes the window.
        window.findViewById(R.id.native_cmp).performClick();
        assertEquals(reply(1, 13, "play Completed:native_overlay_unit_1"), game.lastReply());
        assertTrue(game.adWindows().isEmpty());

        // With the cache spent, the reply is an error but a placeholder window still appears; its
        // image background arrives later, so the test polls for it.
        showAtPosition(14, "native_overlay", 120);
        assertEquals(reply(0, 14, "has no unit cache"), game.awaitReply(14));
        ImageView placeholder = (ImageView) ((ViewGroup) game.adWindows().get(0)).getChildAt(0);
        GameHarness.idleUntil(() -> placeholder.getBackground() != null);
        assertEquals(1, game.adWindows().size());
        // closeAd removes the placeholder window.
        game.send(15, "closeAd", "native_overlay");
        assertEquals(reply(1, 15, ""), game.lastReply());
        assertTrue(game.adWindows().isEmpty());
    }

    @Test
    public void bannerShowsAtItsPositionAndCloseAdClosesIt() {
        game.awaitReady("banner");
        showAtPosition(16, "banner", 200);
        assertEquals(reply(1, 16, " ad show success"), game.lastReply());
        WindowManager.LayoutParams params =
                (WindowManager.LayoutParams) game.adWindows().get(0).getLayoutParams();
        assertEquals(200, params.y);
        assertEquals(Gravity.TOP, params.gravity);

        game.send(17, "closeAd", "banner");
        assertEquals(reply(1, 17, ""), game.lastReply());
        assertTrue(game.adWindows().isEmpty());
        // A second closeAd, with no banner up, answers 0.
        game.send(18, "closeAd", "banner");
        assertEquals(reply(0, 18, ""), game.lastReply());
    }

    @Test
    public void bannerShowsItselfAfterTheStartDelayRefreshesAndClosesAfterItsShowTime() {
        game.awaitReady("banner");
        // The banner is ready but is not shown until 60 seconds have passed.
        assertTrue(game.adWindows().isEmpty());
        GameHarness.waitSeconds(60);
        assertEquals(1, game.adWindows().size());
        WindowManager.LayoutParams params =
                (WindowManager.LayoutParams) game.adWindows().get(0).getLayoutParams();
        assertEquals(Gravity.TOP, params.gravity);

        // The refresh runs on the banner's own background looper: step the clock until it fills.
        long fills = fillEvents();
        int shownFor = 0;
        // Steps one second at a time, sleeping 20 ms of real time so the background looper can
        // work, and gives up at 120.
        while (fillEvents() == fills && shownFor < 120) {
            GameHarness.waitSeconds(1);
            shownFor++;
            sleep();
        }
        // The refresh must fill between 60 and 119 seconds after showing.
        assertTrue(shownFor >= 60 && shownFor < 120);
        // Brings the shown time to 119 seconds, for example 59 more after a fill at 60; at 120 the
        // banner completes with tag -1.
        GameHarness.waitSeconds(119 - shownFor);
        assertFalse(game.lastReply().contains("banner_unit_1"));
        GameHarness.waitSeconds(1);
        assertEquals(reply(1, -1, "play Completed:banner_unit_1"), game.lastReply());
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts the analytics log entries for the banner unit's fill event.
     */
    private static long fillEvents() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(item -> item.msg.startsWith("logEvent B_banner_unit_1_fill")).count();
    }

    @Test
    public void unknownPlacementHasNoPlayer() {
        // An unknown placement has no player, and the game activity stays.
        game.send(19, "showAD", "nowhere");
        assertEquals(reply(0, 19, " player is empty"), game.lastReply());
        assertNotNull(game.controller.get());
    }
}
