package com.qihoo.gamecenter.gamepush.notification.util;

/**
 * Told the local file of a finished download; the name is null when the download failed.
 */
public interface DownloadCallback {
    void onComplete(String fileName);
}
