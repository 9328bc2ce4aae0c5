package com.qihoo.gamecenter.sdk.common.config;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.LogUtil;

/**
 * Polls the SDK's configuration. The platform's config server is not part of this project, so
 * start only marks the poller started for the game's context.
 */
public class ConfigPoller {

    private static ConfigPoller instance = null;

    private final Context context;
    private boolean started = false;

    private ConfigPoller(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConfigPoller getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigPoller(context);
        }
        return instance;
    }

    public void start() {
        if (!started) {
            started = true;
            LogUtil.debug("ConfigPoller", "started for ", context.getPackageName());
        }
    }
}
