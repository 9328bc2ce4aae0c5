package com.qihoo.gamecenter.sdk.social.plugin.launcher;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;

/**
 * Opens the social plugin's home page in the SDK's container.
 */
public class SocialLauncher {

    /** The function code of the social home page. */
    public static final int FUNCTION_SOCIAL_HOME = 0x0901;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra("function_code", FUNCTION_SOCIAL_HOME);
        intent.putExtra("is_in_sdk_call", true);
        activity.startActivity(intent);
    }
}
