package com.qihoo.unityshare;

public class WechatShareUtils {

    /**
     * A transaction id unique to this request: the type followed by the current time.
     */
    public static String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
