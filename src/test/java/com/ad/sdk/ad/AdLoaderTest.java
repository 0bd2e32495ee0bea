/*
 * Checks AdLoader's two loading plans, using FakeUnit ids registered up front. Rewarded video
 * walks its id list one id at a time and starts the pass over after a wait once every id has
 * failed. Native loads every id at once and retries each failed id on its own.
 * GameHarness.waitSeconds moves the clock past the retry delay.
 */
package com.ad.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.ad.sdk.ad.formats.BaseAd;

import org.cocos2dx.javascript.GameHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    @Test
    public void rewardedLoadsOneUnitAtATimeAndRetriesThePass() {
        AdLoader loader = new AdLoader(BaseAd.AdType.REWARDED_VIDEO);
        FakeUnit first = new FakeUnit(BaseAd.AdType.REWARDED_VIDEO, "queue_first");
        FakeUnit second = new FakeUnit(BaseAd.AdType.REWARDED_VIDEO, "queue_second");
        assertTrue(loader.addUnit("queue_first"));
        assertTrue(loader.addUnit("queue_second"));
        // Adding an id a second time returns false, so the list keeps one entry per id.
        assertFalse(loader.addUnit("queue_first"));

        loader.startLoading();
        assertEquals(1, first.loads);
        assertEquals(0, second.loads);
        // Only the first id has been asked to load, and the loader reports itself busy until one
        // of its ids succeeds.
        assertTrue(loader.isLoading());

        loader.onUnitLoaded(false, "queue_first");
        assertEquals(1, second.loads);
        loader.onUnitLoaded(false, "queue_second");
        // Both ids have now failed. After ten seconds the pass restarts at the first id, which
        // brings its load count to 2.
        GameHarness.waitSeconds(10);
        assertEquals(2, first.loads);

        // A success on the first id marks it released and ends loading, and the second id is not
        // loaded again.
        loader.onUnitLoaded(true, "queue_first");
        assertTrue(first.isReleased());
        assertFalse(loader.isLoading());
        assertEquals(1, second.loads);
    }

    @Test
    public void nativeLoadsAllUnitsAndRetriesEachUpToThreeTimes() {
        AdLoader loader = new AdLoader(BaseAd.AdType.NATIVE);
        FakeUnit failing = new FakeUnit(BaseAd.AdType.NATIVE, "retry_failing");
        FakeUnit filled = new FakeUnit(BaseAd.AdType.NATIVE, "retry_filled");
        loader.addUnit("retry_failing");
        loader.addUnit("retry_filled");

        loader.startLoading();
        assertEquals(1, failing.loads);
        assertEquals(1, filled.loads);
        loader.onUnitLoaded(true, "retry_filled");

        // Attempts 2 to 4 are the three retries that follow the first load of the failing id, one
        // after each ten-second wait.
        for (int attempt = 2; attempt <= 4; attempt++) {
            loader.onUnitLoaded(false, "retry_failing");
            GameHarness.waitSeconds(10);
            assertEquals(attempt, failing.loads);
        }
        // A further failure after the third retry brings no new load, so the count stays at 4, and
        // the filled unit is never reloaded.
        loader.onUnitLoaded(false, "retry_failing");
        GameHarness.waitSeconds(10);
        assertEquals(4, failing.loads);
        assertEquals(1, filled.loads);
    }
}
