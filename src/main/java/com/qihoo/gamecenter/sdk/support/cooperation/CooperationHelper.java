package com.qihoo.gamecenter.sdk.support.cooperation;

import android.app.Activity;

/**
 * Keeps the game's activity for the cooperation module.
 */
public class CooperationHelper {

    private static Activity activity = null;

    public static void init(Activity act) {
        activity = act;
    }
}
