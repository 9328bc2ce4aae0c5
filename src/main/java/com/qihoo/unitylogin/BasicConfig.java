package com.qihoo.unitylogin;

import android.content.Context;

/**
 * Holds the application context shared by the Unity bridges (WeChat login and live video).
 */
public class BasicConfig {

    private static final BasicConfig INSTANCE = new BasicConfig();

    private Context context;

    public static BasicConfig getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
