package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;

/**
 * The game's competitions; keeps the context from init until destroy.
 */
public class CompetitionManager {

    private static final CompetitionManager instance = new CompetitionManager();

    private Context context = null;

    public static CompetitionManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void destroy() {
        context = null;
    }
}
