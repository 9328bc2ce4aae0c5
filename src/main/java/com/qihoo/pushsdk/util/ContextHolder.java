package com.qihoo.pushsdk.util;

import android.content.Context;

/**
 * Holds the context the push client was initialised with.
 */
public class ContextHolder {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}
