package com.qihoo.gamecenter.sdk.hook;

import android.app.Activity;

/**
 * Keeps the game's activity that the SDK's hooks work on.
 */
public class HookManager {

    private static Activity activity = null;

    public static void init(Activity act) {
        activity = act;
    }
}
