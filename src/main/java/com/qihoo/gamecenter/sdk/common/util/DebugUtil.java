package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Debug mode follows the game's debuggable flag; the tip is shown only in debug mode.
 */
public class DebugUtil {

    private static boolean debug = false;

    public static void init(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void showDebugTip(Context context, String text) {
        if (debug) {
            ToastUtil.show(context, text);
        }
    }

    public static void log(String prefix, String tag, String msg) {
        LogUtil.debug(tag, prefix, msg);
    }

    public static void logError(String tag, String msg) {
        LogUtil.error(tag, msg);
    }
}
