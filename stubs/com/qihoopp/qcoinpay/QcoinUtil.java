/*
 * Stand-in for the coin cashier's settings (the billing service is not rebuilt): keeps what it is
 * set to.
 */
package com.qihoopp.qcoinpay;

public class QcoinUtil {

    private static String resFullPath = null;
    private static boolean debugUrl = false;

    public static void setResFullPath(String path) {
        resFullPath = path;
    }

    public static void setDebugUrl(boolean debug) {
        debugUrl = debug;
    }
}
