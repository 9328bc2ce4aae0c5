package com.qihoo.pushsdk.config;

/**
 * The push client's identity and its timeouts (ms).
 */
public class StackConfig {

    private static final StackConfig instance = new StackConfig();

    private String productName;

    public static StackConfig getInstance() {
        return instance;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * The client binds as the product it was started for.
     */
    public String getClientId() {
        return productName;
    }

    public long getConnectTimeout() {
        return 10000L;
    }

    public long getBindTimeout() {
        return 10000L;
    }

    /**
     * Longer than the 15 s between the ping (heartbeat - 5 s) and the end of PushClient's
     * isConnected() window (heartbeat + 10 s), so a missing pong leads to a reconnect.
     */
    public long getPingTimeout() {
        return 20000L;
    }
}
