/*
 * Each instance holds one server address and heartbeat rate, fixed once it is built. The global
 * switches are either kept in static fields or handed to Logger2, so they apply to every instance
 * at once.
 */
package com.qihoo.pushsdk.client;

import com.qihoo.pushsdk.util.Logger2;

/**
 * The push server's address and heartbeat rate (ms), and the client's global switches.
 */
public class PushConfig {

    private static boolean keepAlive;
    private static boolean bindDisabled;

    private final String ip;
    private final int port;
    private final int heartbeatRate;

    public PushConfig(String ip, int port, int heartbeatRate) {
        this.ip = ip;
        this.port = port;
        this.heartbeatRate = heartbeatRate;
    }

    public static void setDebug(boolean debug) {
        Logger2.setDebugEnabled(debug);
    }

    public static void setLogToFile(boolean logToFile) {
        Logger2.setFileLogEnabled(logToFile);
    }

    public static void setKeepAlive(boolean keepAlive) {
        PushConfig.keepAlive = keepAlive;
    }

    public static void setBindDisabled(boolean bindDisabled) {
        PushConfig.bindDisabled = bindDisabled;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getHeartbeatRate() {
        return heartbeatRate;
    }

    @Override
    public String toString() {
        return ip + ":" + port + ", heartbeat " + heartbeatRate;
    }
}
