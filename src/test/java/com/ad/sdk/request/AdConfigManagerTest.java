/*
 * Runs AdConfigManager against a local ConfigServer that is started before each test and stopped
 * after it. Checks that the ad config is served from a cache kept with a timestamp in the
 * "ChestInit" preferences, and that a stale token is replaced.
 */
package com.ad.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.ad.sdk.util.PrefsUtils;

import org.cocos2dx.javascript.GameHarness;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import adserver.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {

    private ConfigServer server;
    private GameHarness game;
    private Context context;

    @Before
    public void setUp() {
        server = GameHarness.startServer();
        game = new GameHarness();
        context = game.controller.get();
    }

    @After
    public void tearDown() {
        game.close();
        server.stop();
    }

    /**
     * Joins the callback's flag and message into one string, and runs the looper until the
     * callback has fired.
     */
    private String loadAdConfig() {
        AtomicReference<String> result = new AtomicReference<>();
        AdConfigManager.loadAdConfig(context, (success, msg) -> result.set(success + " " + msg));
        GameHarness.idleUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void adConfigComesFromTheCacheUntilItExpires() {
        AtomicReference<Boolean> init = new AtomicReference<>();
        AdConfigManager.init(context, (success, msg) -> init.set(success));
        GameHarness.idleUntil(() -> init.get() != null);
        assertEquals("true sdk init success", loadAdConfig());

        // With the server stopped, the second load still succeeds, so it comes from the cache. A
        // stored timestamp one millisecond in the past makes the cache count as expired, and the
        // request then fails.
        server.stop();
        assertEquals("true sdk init success", loadAdConfig());
        PrefsUtils.putLong(context, "ChestInit", "ad_config_timestamp", System.currentTimeMillis() - 1);
        assertEquals("false sdk request adConfig error", loadAdConfig());
    }

    @Test
    public void unknownTokenIsRenewedAndTheConfigStillLoads() {
        PrefsUtils.putString(context, "ChestInit", "token", "stale-token");
        // A stored token the server does not know is renewed during the load, which still
        // succeeds. The served config lists four ad types in its loader map.
        assertEquals("true sdk init success", loadAdConfig());
        assertNotEquals("stale-token", PrefsUtils.getString(context, "ChestInit", "token"));
        assertEquals(4, AdConfigManager.getAdConfig().getLoaderMap().size());
    }
}
