package com.qihoo.gamecenter.sdk.support.exitdialog;

import android.app.Activity;

/**
 * Keeps the game's activity the exit dialog is shown on.
 */
public class ExitDialogHelper {

    private static Activity activity = null;

    public static void init(Activity act) {
        activity = act;
    }
}
