package com.qihoo.gamecenter.sdk.jni;

import com.qihoo.gamecenter.sdk.common.util.LogUtil;

/**
 * The SDK's native part. This project ships no SDK native library, so there is nothing to load.
 */
public class QHSdkJNI {

    public static void initJni() {
        LogUtil.debug("QHSdkJNI", "initJni: no native library in this build");
    }
}
