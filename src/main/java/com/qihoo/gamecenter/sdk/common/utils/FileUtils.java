/*
 * Gives true only for a non-empty path that names an existing regular file, so a directory gives
 * false.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    public static boolean isFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }
}
