package com.qihoo.gamecenter.sdk.support.oaid;

import android.content.Context;

/**
 * Keeps the application context the device-id (OAID) lookup works with.
 */
public class OaidChecker {

    private static Context context = null;

    public static void check(Context ctx) {
        context = ctx;
    }
}
