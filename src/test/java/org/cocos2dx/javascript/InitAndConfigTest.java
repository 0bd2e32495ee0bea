/*
 * Sends the script's requests through GameHarness to AppActivity and BizNative, with a config
 * server started before and stopped after each test. The tests check the initSDK reply and stored
 * config, and that config's reuse on a restart with the server down. They also cover escaping of
 * replies, failure with no server, ad loading, event logging and the direct query calls.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ad.sdk.ads.js.CocosBridge;
import com.ad.sdk.request.AdConfigManager;
import com.ad.sdk.request.RequestParams;
import com.ad.sdk.util.PrefsUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import adserver.ConfigServer;

/**
 * The script's init and config requests, through AppActivity and BizNative, against the
 * replacement config server.
 */
@RunWith(RobolectricTestRunner.class)
public class InitAndConfigTest {

    private ConfigServer server;

    @Before
    public void startServer() {
        server = GameHarness.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void initSdkRepliesWithTheGameParamsOnceAndUsesTheStoredConfigOnTheNextStart() {
        try (GameHarness game = new GameHarness()) {
            game.send(5, "initSDK", "device-1");
            String reply = game.awaitReply(5);
            // The reply's data is the game init params built for the same activity.
            assertEquals(GameHarness.reply(1, 5, RequestParams.buildGameInitParams(game.controller.get())), reply);
            // Both values come from the server's shipped data.
            assertEquals("mopub-init-unit", AdConfigManager.getKey("mopub_key"));
            assertEquals("Organic", PrefsUtils.getString(game.controller.get(), "ChestInit", "af_media_source"));

            // A second initSDK in the same process adds no reply.
            game.send(6, "initSDK", "device-1");
            GameHarness.idle();
            assertEquals(1, game.replies.size());
        }
        // With the server down, the restarted game can only succeed from the config stored by the
        // first start.
        server.stop();
        try (GameHarness restarted = new GameHarness()) {
            restarted.send(8, "initSDK", "device-1");
            assertTrue(restarted.awaitReply(8).startsWith("cc.native.native_java_javascript(1,8,"));
        }
    }

    @Test
    public void aReplyWithQuotesAndLineBreaksReachesTheScriptAsOneString() throws Exception {
        // A quote, a line break and a backslash, each of which needs escaping inside a script
        // string literal.
        String message = "say \"no\"\nthen \\ stop";
        try (GameHarness game = new GameHarness()) {
            CocosBridge.sendNativeToJs(0, 3, message);
            GameHarness.idle();
            String call = "cc.native.native_java_javascript(0,3,";
            String reply = game.lastReply();
            assertTrue(reply.startsWith(call) && reply.endsWith(")"));
            // The text between the call's prefix and its closing parenthesis is parsed as a JSON
            // string; getting the message back shows it was one escaped literal.
            String literal = reply.substring(call.length(), reply.length() - 1);
            assertEquals(message, new JSONArray("[" + literal + "]").getString(0));
        }
    }

    @Test
    public void initSdkWithTheServerDownFails() {
        server.stop();
        try (GameHarness game = new GameHarness()) {
            game.send(5, "initSDK", "device-1");
            assertEquals(GameHarness.reply(0, 5, "sdk request init error"), game.awaitReply(5));
        }
    }

    @Test
    public void getAndLoadAdLoadsTheConfiguredUnits() {
        try (GameHarness game = new GameHarness()) {
            game.initAndLoad();
            assertEquals(GameHarness.reply(1, 2, ""), game.awaitReply(2));
            // Each configured placement must come to answer checkCache with 1.
            for (String placement : new String[]{"reward", "inter", "native_full", "banner"}) {
                game.awaitReady(placement);
            }
        }
    }

    @Test
    public void loadAdReloadsAndRepliesWithItsTag() {
        try (GameHarness game = new GameHarness()) {
            game.initAndLoad();
            // Lets posted work finish before loadAD is sent.
            GameHarness.idle();
            game.send(9, "loadAD", "");
            assertEquals(GameHarness.reply(1, 9, ""), game.awaitReply(9));
        }
    }

    @Test
    public void eventsReachAnalyticsAndAppsFlyer() {
        try (GameHarness game = new GameHarness()) {
            game.send(1, "initSDK", "device-1");
            game.awaitReply(1);
            // "name|value" logs the value as p1, a bare name logs no bundle, and an empty name
            // fails with 0.
            game.send(4, "event", "level_up");
            assertEquals(GameHarness.reply(1, 4, ""), game.lastReply());
            game.send(4, "event", "coins|30");
            assertEquals(GameHarness.reply(1, 4, ""), game.lastReply());
            game.send(4, "event", "|");
            assertEquals(GameHarness.reply(0, 4, ""), game.lastReply());
            assertTrue(logged("FirebaseAnalytics", "logEvent level_up null"));
            assertTrue(logged("FirebaseAnalytics", "logEvent coins Bundle[{p1=30}]"));
            assertTrue(logged("AppsFlyer", "trackEvent coins {p1=30}"));
        }
    }

    @Test
    public void queriesAnswerDeviceIdVersionAndNetwork() {
        String deviceId;
        try (GameHarness game = new GameHarness()) {
            // The device id is stable within a process and, from the preferences kept across a
            // restart, in the next one too.
            deviceId = BizNative.getDeviceId("");
            assertFalse(deviceId.isEmpty());
            assertEquals(deviceId, BizNative.getDeviceId(""));
            assertEquals("1.0", BizNative.getAppVersionName(""));
            assertTrue(BizNative.isNetworkAvailable(""));
        }
        try (GameHarness restarted = new GameHarness()) {
            assertEquals(deviceId, BizNative.getDeviceId("{}"));
        }
    }

    /**
     * Exact match against every log entry for the tag.
     */
    private static boolean logged(String tag, String text) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        return items.stream().anyMatch(item -> item.msg.equals(text));
    }
}
