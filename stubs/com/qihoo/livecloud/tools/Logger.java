/*
 * Stand-in for the live-video SDK's log (the SDK is on no registry): Android's log until
 * disable() turns it off.
 */
package com.qihoo.livecloud.tools;

import android.util.Log;

public class Logger {

    private static volatile boolean enabled = true;

    public static void disable() {
        enabled = false;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
