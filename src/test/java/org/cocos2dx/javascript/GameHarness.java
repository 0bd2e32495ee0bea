package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game as the program does and records every script that reaches the engine
 * stand-in, which writes them to standard output.
 */
public class GameHarness implements AutoCloseable {

    public final List<String> replies = new ArrayList<>();
    public final ActivityController<AppActivity> controller;
    private final PrintStream original = System.out;

    public GameHarness() {
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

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

    /** Sends a request as the game's script does and runs what is due on the main looper. */
    public void send(int tag, String func, String form) {
        BizNative.native_javascript_java("{\"Tag\":" + tag + ",\"Func\":\"" + func
                + "\",\"Form\":\"" + form + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    public String lastReply() {
        synchronized (replies) {
            return replies.isEmpty() ? null : replies.get(replies.size() - 1);
        }
    }

    @Override
    public void close() {
        System.setOut(original);
    }
}
