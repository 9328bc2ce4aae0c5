package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

/**
 * The state of a real-name registration in progress (2 while its page is open, 0 after) and the
 * code it was started with.
 */
public class RealNameStateStore {

    private static final String FILE = "realname_state";

    public static void save(Context context, int state, String code) {
        update(context, state);
        PrefUtil.putString(context, "code", code, FILE);
    }

    public static void update(Context context, int state) {
        PrefUtil.putString(context, "state", String.valueOf(state), FILE);
    }
}
