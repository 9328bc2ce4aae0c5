package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

/**
 * The SDK's log: each call joins its parts into one line under the tag.
 */
public class LogUtil {

    public static void debug(String tag, Object... msgs) {
        Log.d(tag, join(msgs));
    }

    public static void error(String tag, Object... msgs) {
        Log.e(tag, join(msgs));
    }

    private static String join(Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            sb.append(msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg));
        }
        return sb.toString();
    }
}
