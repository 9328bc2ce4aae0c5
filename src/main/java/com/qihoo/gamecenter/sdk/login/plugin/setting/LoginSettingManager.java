package com.qihoo.gamecenter.sdk.login.plugin.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the login settings the game stores on the device.
 */
public class LoginSettingManager {

    private static final LoginSettingManager instance = new LoginSettingManager();

    private SharedPreferences setting = null;

    public static LoginSettingManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        setting = context.getApplicationContext().getSharedPreferences("login_setting", Context.MODE_PRIVATE);
    }

    /** Null until init has run. */
    public SharedPreferences getSetting() {
        return setting;
    }
}
