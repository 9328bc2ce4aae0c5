package com.qihoo.gamecenter.sdk.common.util;

/**
 * The SDK's debug switch: on in debug builds, where the push client logs and writes its file log.
 */
public class Toaster {

    public static boolean DEBUG = false;
}
