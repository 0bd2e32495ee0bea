/*
 * Runs AppActivity under Robolectric as a new process would. The constructor first clears the
 * SDK's static state by reflection, then tees standard output so each printed line starting with
 * "cc.native." is kept in replies, then builds and sets up the activity. Tests send JSON requests
 * through BizNative, run the main looper, and poll with idleUntil while background threads work;
 * replies are found by tag or taken as the latest. close must be called to put standard output
 * back, and startServer sets the system property that points the SDK at the config server.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.ad.sdk.ad.AdManager;
import com.ad.sdk.ad.AdQueueManager;
import com.ad.sdk.ad.MoPubAdManager;
import com.ad.sdk.ad.UnitRegistry;
import com.ad.sdk.ads.SdkManager;
import com.ad.sdk.ads.ThreadUtils;
import com.ad.sdk.core.session.SessionTimer;
import com.ad.sdk.request.AdConfigManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import adserver.ConfigServer;

/**
 * Starts the game as a new process would (the SDK's singletons made anew, stored preferences
 * kept), and records every script that reaches the engine stand-in on standard output.
 */
public class GameHarness implements AutoCloseable {

    /**
     * Appended from whichever thread prints, so every read and write holds the list's lock.
     */
    public final List<String> replies = new ArrayList<>();
    public final ActivityController<AppActivity> controller;
    /**
     * The output in place when this harness was built; every byte is still passed to it, and close
     * restores it.
     */
    private final PrintStream original = System.out;

    public GameHarness() {
        resetSdk();
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            // Collects bytes into a line until a newline, keeps the line if it is an engine call,
            // then starts a new line; text without a final newline is never recorded.
            @Override
            public void write(int b) {
                original.write(b);
                if (b != '\n') {
                    line.append((char) b);
                } else {
                    if (line.toString().startsWith("cc.native.")) {
                        synchronized (replies) {
                            replies.add(line.toString());
                        }
                    }
                    line.setLength(0);
                }
            }
        }, true));
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Starts the replacement config server with its shipped data and points the SDK at it. */
    public static ConfigServer startServer() {
        try {
            ConfigServer server = ConfigServer.start(0, ConfigServer.DEFAULT_DATA);
            System.setProperty("adsdk.server", server.url());
            return server;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds the expected engine call: reply(1, 7, "") gives
     * cc.native.native_java_javascript(1,7,""), with data inserted unescaped.
     */
    public static String reply(int result, int tag, String data) {
        return "cc.native.native_java_javascript(" + result + "," + tag + ",\"" + data + "\")";
    }

    /** Sends a request as the game's script does and runs what is due on the main looper. */
    public void send(int tag, String func, String form) {
        // Values go in unescaped: send(7, "event", "level_up|3") sends
        // {"Tag":7,"Func":"event","Form":"level_up|3"}.
        sendJson("{\"Tag\":" + tag + ",\"Func\":\"" + func + "\",\"Form\":\"" + form + "\"}");
    }

    public void sendJson(String json) {
        BizNative.native_javascript_java(json);
        // Only main-looper work that is due now runs; background threads are not waited for.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on, running what falls due on the main looper. */
    public static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds, while other threads answer. */
    public static void idleUntil(BooleanSupplier condition) {
        // Gives up after 20 seconds of real time.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                // Sleeping between polls lets other threads make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The SDK's background pool. */
    public static ThreadPoolExecutor workerPool() {
        try {
            // The pool is a private static field, read by reflection with a null receiver.
            Field pool = ThreadUtils.class.getDeclaredField("workerPool");
            pool.setAccessible(true);
            return (ThreadPoolExecutor) pool.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the SDK's background pool has no task running or queued. */
    public static void awaitBackgroundWork() {
        ThreadPoolExecutor executor = workerPool();
        idleUntil(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
    }

    /** Waits for a reply with this tag and returns it. */
    public String awaitReply(int tag) {
        // Matches the tag between commas, as in "(1,7,"; the oldest matching reply is returned.
        String suffix = "," + tag + ",";
        idleUntil(() -> findReply(suffix) != null);
        return findReply(suffix);
    }

    private String findReply(String tagPart) {
        synchronized (replies) {
            for (String reply : replies) {
                if (reply.contains(tagPart)) {
                    return reply;
                }
            }
            return null;
        }
    }

    /** The ad windows added through the WindowManager: each is a LinearLayout container. */
    public List<View> adWindows() {
        ShadowWindowManagerImpl windows = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        List<View> result = new ArrayList<>();
        for (View view : windows.getViews()) {
            if (view instanceof LinearLayout) {
                result.add(view);
            }
        }
        return result;
    }

    /** Sends checkCache for a placement until it answers 1. */
    public void awaitReady(String placement) {
        // Each poll sends checkCache with tag 99; send idles the looper, so its reply is already
        // the latest when compared.
        idleUntil(() -> {
            send(99, "checkCache", placement);
            return reply(1, 99, "").equals(lastReply());
        });
    }

    public String lastReply() {
        synchronized (replies) {
            return replies.isEmpty() ? null : replies.get(replies.size() - 1);
        }
    }

    /** initSDK then getAndLoadAd, as the game starts its ads. */
    public void initAndLoad() {
        // Each reply is awaited before the next request, so getAndLoadAd runs only after initSDK
        // has answered.
        send(1, "initSDK", "device-1");
        awaitReply(1);
        send(2, "getAndLoadAd", "");
        awaitReply(2);
    }

    @Override
    public void close() {
        System.setOut(original);
    }

    private static void resetSdk() {
        try {
            // SdkManager's holder gets a new instance from its private constructor; the other
            // singletons and the cached config are nulled, and the init, load, show and play codes
            // are reset.
            Constructor<SdkManager> constructor = SdkManager.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            setStatic(Class.forName(SdkManager.class.getName() + "$ManagerHolder"), "INSTANCE",
                    constructor.newInstance());
            setStatic(AdManager.class, "instance", null);
            setStatic(AdQueueManager.class, "instance", null);
            setStatic(UnitRegistry.class, "instance", null);
            setStatic(MoPubAdManager.class, "instance", null);
            setStatic(AdConfigManager.class, "adConfig", null);
            SdkManager.resetInitCode();
            SdkManager.resetLoadCode();
            SdkManager.resetShowCode();
            SdkManager.resetPlayCode();
            // The session timer keeps its instance; only its start time goes back to 0.
            Field startTime = SessionTimer.class.getDeclaredField("startTime");
            startTime.setAccessible(true);
            startTime.setLong(SessionTimer.getInstance(), 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value)
            throws ReflectiveOperationException {
        // A null receiver sets a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
