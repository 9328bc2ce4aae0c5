package com.qihoo.gamecenter.sdk.common.util;

/**
 * The SDK's switches. No remote configuration is fetched here (the platform's server is not part
 * of this project), so every switch reads its default.
 */
public class ConfigUtil {

    public static boolean getBoolean(String key, boolean def) {
        return def;
    }
}
