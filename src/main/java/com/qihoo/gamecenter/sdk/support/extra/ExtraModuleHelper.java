package com.qihoo.gamecenter.sdk.support.extra;

import android.app.Activity;

/**
 * Keeps the game's activity for the extra modules.
 */
public class ExtraModuleHelper {

    private static Activity activity = null;

    public static void init(Activity act) {
        activity = act;
    }
}
