/*
 * Stand-in for the live-video SDK's statistics reporter (the SDK is on no registry and its stats
 * server is not rebuilt): each report goes to the SDK's log instead of the server.
 */
package com.qihoo.livecloud.tools;

public class Stats {

    public static void notifyAppStart(String app, String ver, String osRelease, String imei, String url) {
        Logger.d("Stats", "appStart " + app + " " + ver + " android " + osRelease + " mid " + imei);
    }

    public static void userStart(String sid, String uid, String cid, String net, String sn) {
        Logger.d("Stats", "userStart sid " + sid + " uid " + uid + " cid " + cid + " net " + net + " sn " + sn);
    }

    public static void userStop(String sid) {
        Logger.d("Stats", "userStop sid " + sid);
    }
}
