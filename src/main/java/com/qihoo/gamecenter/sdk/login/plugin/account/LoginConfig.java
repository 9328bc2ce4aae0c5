package com.qihoo.gamecenter.sdk.login.plugin.account;

/**
 * Whether the host's own login is enabled; init turns it off, the plugin logs in.
 */
public class LoginConfig {

    private static boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
