package com.qihoo.gamecenter.sdk.support.gameunionplugin;

import android.app.Activity;

/**
 * Keeps the game's activity the game union plugin opens its pages from.
 */
public class GameUnionPluginHelper {

    private static Activity activity = null;

    public static void init(Activity act) {
        activity = act;
    }
}
