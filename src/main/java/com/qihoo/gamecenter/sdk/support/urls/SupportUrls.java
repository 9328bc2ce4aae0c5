package com.qihoo.gamecenter.sdk.support.urls;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.AppMeta;

/**
 * The game's forum and customer-service pages, from the manifest's meta-data.
 */
public class SupportUrls {

    public static String getBbsUrl(Context context) {
        return AppMeta.getMetaData(context, "matrix_bbs_url");
    }

    public static String getKefuUrl(Context context) {
        return AppMeta.getMetaData(context, "matrix_kefu_url");
    }
}
