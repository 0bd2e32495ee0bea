// Stand-in for the Cocos2d-x engine's activity; the engine is not rebuilt. It has no GL thread:
// what is queued for it runs at once.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
