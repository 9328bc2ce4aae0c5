package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.AppMeta;

public class AppInfoUtil {

    /** The channel the game was published through, from the manifest's meta-data. */
    public static String getChannelName(Context context) {
        return AppMeta.getMetaData(context, "matrix_channel");
    }
}
