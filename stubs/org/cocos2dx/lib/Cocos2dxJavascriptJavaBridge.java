// Stand-in for the Cocos2d-x engine's JavaScript bridge; the engine is not rebuilt and has no
// JavaScript engine: each script it is given is written to standard output.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String script) {
        System.out.println(script);
        return 1;
    }
}
