package com.ad.sdk.core.session;

/**
 * Tracks elapsed time since SDK initialization.
 */
public class SessionTimer {

    private long startTime = 0;

    private static class TimerHolder {
        public static final SessionTimer INSTANCE = new SessionTimer();
    }

    private SessionTimer() {
    }

    public static SessionTimer getInstance() {
        return TimerHolder.INSTANCE;
    }

    /**
     * Starts measuring session duration from the current wall-clock time.
     * Idempotent — subsequent calls are no-ops. Called when the SDK
     * is marked as initialized.
     */
    public void startTimer() {
        if (startTime > 0) {
            return;
        }

        startTime = System.currentTimeMillis();
    }

    /**
     * Returns the elapsed time since the timer was started.
     *
     * @return elapsed milliseconds since the session was started
     */
    public long getElapsedTime(){
        return System.currentTimeMillis() - startTime;
    }
}
