/*
 * Lazily creates one shared instance bound to the application context. start and stop only log the
 * package name.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.LogUtil;

/**
 * The statistics module's life: started by init, stopped by destroy.
 */
public class StatModule {

    private static StatModule instance = null;

    private final Context context;

    private StatModule(Context context) {
        // The application context is kept, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context wins, and later context arguments are ignored.
     */
    public static synchronized StatModule getInstance(Context context) {
        if (instance == null) {
            instance = new StatModule(context);
        }
        return instance;
    }

    public void start() {
        LogUtil.debug("StatModule", "start ", context.getPackageName());
    }

    public void stop() {
        LogUtil.debug("StatModule", "stop ", context.getPackageName());
    }
}
