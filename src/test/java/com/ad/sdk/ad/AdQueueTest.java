/*
 * Checks AdQueue, which picks a unit to show from its list of ids and reports each show or play
 * result to the game as a reply script that GameHarness captures. Units are found through
 * UnitRegistry, so each test builds its units first. SdkManager.showCode and playCode are set
 * before a call because the reply carries that code.
 */
package com.ad.sdk.ad;

import static org.cocos2dx.javascript.GameHarness.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.ad.sdk.ad.formats.BaseAd;
import com.ad.sdk.ad.formats.OverlayNativeAd;
import com.ad.sdk.ads.SdkManager;
import com.ad.sdk.config.NativeParams;

import org.cocos2dx.javascript.GameHarness;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class AdQueueTest {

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
    public void firstReleasedUnitInListOrderIsShown() {
        FakeUnit loading = new FakeUnit(BaseAd.AdType.INTERSTITIAL, "loading");
        FakeUnit first = new FakeUnit(BaseAd.AdType.INTERSTITIAL, "first");
        FakeUnit second = new FakeUnit(BaseAd.AdType.INTERSTITIAL, "second");
        first.setReleased(true);
        second.setReleased(true);
        AdQueue queue = new AdQueue("p");
        queue.addUnitId("loading");
        queue.addUnitId("first");
        queue.addUnitId("second");
        // A null id is accepted without error and does not change which unit is picked.
        queue.addUnitId(null);

        assertTrue(queue.hasReadyUnit());
        // "loading" is skipped because it is not released, and of the two released units the
        // earlier one in list order wins.
        assertSame(first, queue.getReadyUnit());
        SdkManager.showCode = 3;
        queue.playNext();
        assertEquals(1, first.shows);
        assertEquals(0, second.shows);
        assertEquals(0, loading.shows);
        // The reply holds 1 for success, the show code 3 set above, and a message that begins with
        // a space.
        assertEquals(reply(1, 3, " ad show success"), game.lastReply());
    }

    @Test
    public void withNothingReleasedTheQueueAsksItsLoadersAgain() {
        FakeUnit loading = new FakeUnit(BaseAd.AdType.REWARDED_VIDEO, "pending");
        // The id is also added to the rewarded loader, so playNext, finding no ready unit, can ask
        // that loader to load it, as the load count of 1 shows.
        AdManager.getInstance().getState(BaseAd.AdType.REWARDED_VIDEO).addUnit("pending");
        AdQueue queue = new AdQueue("p");
        queue.addUnitId("pending");
        assertFalse(queue.hasReadyUnit());
        assertNull(queue.getReadyUnit());

        SdkManager.showCode = 4;
        queue.playNext();
        assertEquals(reply(0, 4, "has no unit cache"), game.lastReply());
        assertEquals(0, loading.shows);
        assertEquals(1, loading.loads);
    }

    @Test
    public void overlayCountsAsReadyBeforeItLoads() {
        OverlayNativeAd overlay = new OverlayNativeAd(game.controller.get(), "overlay");
        UnitRegistry.getInstance().addUnit(overlay);
        AdQueue queue = new AdQueue("p");
        queue.addUnitId("overlay");
        // An overlay native unit is reported ready and returned even though it was never loaded.
        assertTrue(queue.hasReadyUnit());
        assertSame(overlay, queue.getReadyUnit());
    }

    @Test
    public void playCompletedReportsResetsAndReloadsTheUnit() {
        FakeUnit unit = new FakeUnit(BaseAd.AdType.INTERSTITIAL, "played");
        AdManager.getInstance().getState(BaseAd.AdType.INTERSTITIAL).addUnit("played");
        unit.setReleased(true);
        SdkManager.playCode = 5;
        // playCompleted replies with playCode, leaves flag 16 on the unit for success (flag 8 for
        // failure, below), clears released, and reloads only after a delay: the load count is 0
        // right after the call and 1 after a one-second wait.
        AdQueue.playCompleted(true, "played");
        assertEquals(reply(1, 5, "play Completed:played"), game.lastReply());
        assertTrue(unit.completedFlag);
        assertFalse(unit.isReleased());
        assertEquals(0, unit.loads);
        GameHarness.waitSeconds(1);
        assertEquals(1, unit.loads);

        SdkManager.playCode = 6;
        AdQueue.playCompleted(false, "played");
        assertEquals(reply(0, 6, "play error:played"), game.lastReply());
        assertTrue(unit.errorFlag);
    }

    @Test
    public void playCompletedAfterTheDefaultAdOnlyDismissesIt() {
        OverlayNativeAd overlay = new OverlayNativeAd(game.controller.get(), "default");
        UnitRegistry.getInstance().addUnit(overlay);
        NativeParams params = new NativeParams();
        params.setAdPlaceholder("");
        overlay.setAdConfig(params);
        overlay.setPosition(50, new Pair<>(846, 700));
        // The empty placeholder and the position are set first, and the default ad then opens one
        // window.
        overlay.showDefaultAd();
        GameHarness.idle();
        assertEquals(1, game.adWindows().size());
        int replies = game.replies.size();

        // The first playCompleted after the default ad only removes its window and sends no reply.
        // A second call, with no default ad open, adds one reply.
        AdQueue.playCompleted(true, "default");
        assertTrue(game.adWindows().isEmpty());
        assertEquals(replies, game.replies.size());
        AdQueue.playCompleted(true, "default");
        assertEquals(replies + 1, game.replies.size());
    }
}
