/*
 * Lists the device's network interfaces when run and logs the name of each one that is up.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose;

import com.qihoo.gamecenter.sdk.common.util.LogUtil;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Logs the device's network interfaces that are up, for diagnosing connection problems.
 */
public class NetDiagnoseTask implements Runnable {

    @Override
    public void run() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp()) {
                    LogUtil.debug("NetDiagnose", "interface up: ", ni.getName());
                }
            }
        } catch (SocketException e) {
            // A SocketException from the listing or from isUp ends the whole scan, but the names
            // already logged stay logged.
            LogUtil.error("NetDiagnose", e);
        }
    }
}
