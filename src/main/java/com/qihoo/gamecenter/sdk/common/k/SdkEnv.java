package com.qihoo.gamecenter.sdk.common.k;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device and SDK facts: the SDK's version code and the active network's type.
 */
public class SdkEnv {

    // The SDK's version code, as MatrixSdk.getSdkVersionCode gives it.
    public static int getSdkVersionCode() {
        return 544;
    }

    // ConnectivityManager's type of the active network, -1 without one.
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
