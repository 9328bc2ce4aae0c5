package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;

/**
 * Reminds the player of competitions; keeps the context it reminds in.
 */
public class CompetitionReminder {

    private static final CompetitionReminder instance = new CompetitionReminder();

    private Context context = null;

    public static CompetitionReminder getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
