package com.qihoo.gamecenter.sdk.suspend.window;

import com.qihoo.gamecenter.sdk.common.util.LogUtil;
import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;

/**
 * The floating window over the game; it is shown over the activity QSuspendAgent keeps.
 */
public class FloatWindowManager {

    private static final FloatWindowManager instance = new FloatWindowManager();

    public static FloatWindowManager getInstance() {
        return instance;
    }

    /** Logs whether the floating window has an activity to be shown over. */
    public void check() {
        LogUtil.debug("FloatWindowManager", "check: activity ", QSuspendAgent.getActivity() != null);
    }
}
