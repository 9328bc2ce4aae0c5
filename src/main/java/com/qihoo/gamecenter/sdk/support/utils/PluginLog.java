package com.qihoo.gamecenter.sdk.support.utils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil;

/**
 * The plugin side's log; writes through LogUtil.
 */
public class PluginLog {

    public static void log(String tag, String msg) {
        LogUtil.debug(tag, msg);
    }
}
