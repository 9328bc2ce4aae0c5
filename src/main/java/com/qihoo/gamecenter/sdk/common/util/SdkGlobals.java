package com.qihoo.gamecenter.sdk.common.util;

import android.content.SharedPreferences;

/**
 * Values the SDK's modules share once init has run.
 */
public class SdkGlobals {

    /** The login settings, set by init from LoginSettingManager. */
    public static SharedPreferences loginSetting = null;
}
