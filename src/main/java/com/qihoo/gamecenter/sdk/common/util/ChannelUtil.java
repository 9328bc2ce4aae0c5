package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

public class ChannelUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Undoes the user's font scale, so text keeps its size in views of a fixed dp size.
     */
    public static float adjustTextSize(Context context, float sp) {
        return sp / context.getResources().getConfiguration().fontScale;
    }
}
