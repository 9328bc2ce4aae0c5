package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;

/**
 * The new-style bulletins; keeps the context they are shown in.
 */
public class NewBulletinManager {

    private static final NewBulletinManager instance = new NewBulletinManager();

    private Context context = null;

    public static NewBulletinManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
