package com.qihoo.gamecenter.sdk.common.util;

/**
 * The push service's log: LogUtil's debug and error.
 */
public class Logger extends LogUtil {
}
