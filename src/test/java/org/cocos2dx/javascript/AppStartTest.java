package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.ConfigServer;

/**
 * The program's start: the replacement config server, then AppActivity under Robolectric, then
 * one request as the game's script sends it. The reply that reaches the engine is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void eventRequestIsAnsweredThroughTheEngine() {
        ConfigServer server = GameHarness.startServer();
        try (GameHarness game = new GameHarness()) {
            game.send(7, "event", "level_up|3");
            assertEquals(GameHarness.reply(1, 7, ""), game.lastReply());
        } finally {
            server.stop();
        }
    }
}
