package com.ad.sdk.ads;

/**
 * Callback types of the SDK: the init result, the state listeners that hear each reply, and the
 * bridge that passes reply scripts to the game's engine.
 */
public interface AdCallbacks {

    interface AdInitCallback {
        void onInitResult(boolean isSuccess, String message);
    }

    interface StateListener {
        void onLoadResult(boolean success, String message);

        void onShowResult(boolean success, String message);

        void onPlayResult(boolean success, String message);
    }

    interface JsCallback {
        void onJsCall(String jsStr);
    }
}
