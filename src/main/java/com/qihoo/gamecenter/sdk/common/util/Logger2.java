package com.qihoo.gamecenter.sdk.common.util;

/**
 * The plugin host's log: LogUtil's debug and error.
 */
public class Logger2 extends LogUtil {
}
