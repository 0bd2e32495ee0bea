package org.cocos2dx.javascript;

import android.os.Bundle;

import com.ad.sdk.ads.SdkManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game's main activity. It hands itself to the SDK and passes each reply script to the
 * engine on its GL thread.
 */
public class AppActivity extends Cocos2dxActivity {

    public static AppActivity myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = this;
        SdkManager.getInstance().setCurrentActivity(this);
        SdkManager.getInstance().setCallback(jsStr ->
                runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(jsStr)));
    }
}
