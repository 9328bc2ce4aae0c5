package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import java.util.HashMap;

/**
 * The game's own events (with the user's qid), reported as stat events.
 */
public class GameEventReporter {

    public static void report(Context context, String event, HashMap map) {
        StatAgent.onEventWithParams(context, event, map);
    }
}
