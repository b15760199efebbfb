package com.galmeto.lib;

/**
 * Asks the engine whether a web view of the game may load a URL. No native engine is bundled,
 * so there is no game page that could refuse it: every URL may load.
 */
public class Cocos2dxWebViewHelper {

    public static boolean _shouldStartLoading(int viewTag, String url) {
        return true;
    }
}
