package com.qihoo.gamecenter.sdk.common;

/**
 * Results the host SDK gives back itself, in the JSON form of the functions' results.
 */
public class ResultCodes {

    public static final String NOT_INITIALIZED = "{\"error_code\":-1,\"error_msg\":\"not initialized\"}";

    public static final String PLUGIN_UNAVAILABLE = "{\"error_code\":-2,\"error_msg\":\"plugin not available\"}";
}
