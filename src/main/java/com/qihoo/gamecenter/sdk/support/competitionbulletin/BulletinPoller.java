package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;

/**
 * Polls for new bulletins while not stopped. The platform's bulletin server is not part of this
 * project, so it only keeps the context and its state.
 */
public class BulletinPoller {

    private static final BulletinPoller instance = new BulletinPoller();

    private Context context = null;
    private boolean stopped = false;

    public static BulletinPoller getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        stopped = false;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }
}
