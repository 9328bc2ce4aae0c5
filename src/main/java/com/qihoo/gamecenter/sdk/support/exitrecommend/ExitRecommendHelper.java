package com.qihoo.gamecenter.sdk.support.exitrecommend;

import android.app.Activity;

/**
 * Keeps the game's activity the exit recommendation is shown on.
 */
public class ExitRecommendHelper {

    private static Activity activity = null;

    public static void init(Activity act) {
        activity = act;
    }
}
