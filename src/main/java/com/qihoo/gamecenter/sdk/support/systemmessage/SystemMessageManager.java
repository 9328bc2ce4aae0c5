package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.content.Context;

/**
 * The system messages shown over the game; the plugin pauses them while its pages are open.
 */
public class SystemMessageManager {

    private static SystemMessageManager instance = null;

    private boolean paused = false;

    public static synchronized SystemMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new SystemMessageManager();
        }
        return instance;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
