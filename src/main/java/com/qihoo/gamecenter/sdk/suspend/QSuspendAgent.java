package com.qihoo.gamecenter.sdk.suspend;

import android.app.Activity;

/**
 * Keeps the game's activity the floating window is shown over.
 */
public class QSuspendAgent {

    private static Activity activity = null;

    public static void init(Activity act) {
        activity = act;
    }

    public static Activity getActivity() {
        return activity;
    }
}
