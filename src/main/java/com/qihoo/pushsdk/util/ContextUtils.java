/*
 * Null check on a Context; any non-null context counts as valid.
 */
package com.qihoo.pushsdk.util;

import android.content.Context;

public class ContextUtils {

    public static boolean isValid(Context context) {
        return context != null;
    }
}
