package com.qihoo.gamecenter.sdk.social.plugin.setup;

import android.app.Activity;

/**
 * Keeps the game's activity the social plugin's pages are opened from.
 */
public class SocialPluginSetup {

    private static Activity activity = null;

    public static void init(Activity act) {
        activity = act;
    }
}
