/*
 * Checks that the property trackers started by initSDK write date-based user properties to
 * Chest_UserProperty.ini. One test gets the date from a live config server and the other from a
 * server that was started and then stopped. The time source is chosen through the
 * adsdk.time_server system property. initAndTrack runs the harness and waits for the reply and for
 * background work before it reads the stored file.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ad.sdk.util.PropertiesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import adserver.ConfigServer;

/**
 * The property trackers that initSDK starts, asking the replacement config server for the date.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPropertiesTest {

    /**
     * Each test assigns this field, and tearDown stops it.
     */
    private ConfigServer server;

    @After
    public void tearDown() {
        server.stop();
        // The property is cleared so that one test's time source does not carry into the next.
        System.clearProperty("adsdk.time_server");
    }

    /**
     * The property is set before the harness starts, so initSDK already sees this time source.
     */
    private Properties initAndTrack(String timeServer) {
        System.setProperty("adsdk.time_server", timeServer);
        try (GameHarness game = new GameHarness()) {
            game.send(1, "initSDK", "device-1");
            game.awaitReply(1);
            // The reply can arrive before the trackers have written the file, so background work
            // is awaited before reading it.
            GameHarness.awaitBackgroundWork();
            // The file is read inside the try block, while the harness and its controller are
            // still open.
            return PropertiesUtils.loadProperties(game.controller.get().getFilesDir() + "/Chest_UserProperty.ini");
        }
    }

    @Test
    public void trackersStoreTheDateBasedPropertiesFromTheServersDate() {
        server = GameHarness.startServer();
        Properties stored = initAndTrack(server.url() + "/");
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), stored.getProperty("icn_init_date"));
        assertEquals("1.0", stored.getProperty("icn_init_version"));
        assertEquals("US", stored.getProperty("icn_country"));
        assertEquals("1", stored.getProperty("icn_user"));
        // The install day is 0 because the stored init date is today.
        assertEquals("0", stored.getProperty("icn_installday"));
        // The Firebase Analytics stub logs each setUserProperty call, so this shows that the value
        // also reached analytics.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(item -> item.msg.equals("setUserProperty icn_user=1")));
    }

    @Test
    public void withTheTimeServerDownTheDevicesDateIsUsed() throws Exception {
        // Port 0 lets the system choose a free port; after stop, nothing should be listening at
        // that address.
        ConfigServer down = ConfigServer.start(0, ConfigServer.DEFAULT_DATA);
        down.stop();
        // A working server is still started, because tearDown stops this field.
        server = GameHarness.startServer();
        Properties stored = initAndTrack(down.url() + "/");
        assertEquals("1.0", stored.getProperty("icn_init_version"));
        assertEquals("US", stored.getProperty("icn_country"));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), stored.getProperty("icn_init_date"));
        assertEquals("1", stored.getProperty("icn_user"));
        assertEquals("0", stored.getProperty("icn_installday"));
    }
}
