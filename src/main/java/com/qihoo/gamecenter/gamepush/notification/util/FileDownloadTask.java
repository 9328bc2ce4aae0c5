/*
 * Runs an HTTP GET off the main thread with AsyncTask. On a 200 response it streams the body into
 * a new temporary file in the app's cache directory. doInBackground returns that file's path or
 * null, and onPostExecute passes the result to the callback.
 */
package com.qihoo.gamecenter.gamepush.notification.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the first given URL into the cache folder as a file with the given suffix and tells the
 * callback its path, or null when the download failed.
 */
public class FileDownloadTask extends AsyncTask<String, Void, String> {
    private final Context context;
    private final String suffix;
    private final DownloadCallback callback;

    public FileDownloadTask(Context context, String suffix, DownloadCallback callback) {
        this.context = context;
        this.suffix = suffix;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL is used, and the rest are ignored.
        if (urls == null || urls.length == 0 || TextUtils.isEmpty(urls[0])) {
            return null;
        }
        File file = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // The connect and read limits are 10 seconds each, so a stalled server ends in an
            // exception and a null result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200, for example 404 or 204, gives null before any file is
            // created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            // Each call gets a unique name of the form "push", then random digits, then the
            // suffix. A null suffix gives ".tmp".
            file = File.createTempFile("push", suffix, context.getCacheDir());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Closing in finally releases both streams and the connection even when the copy
                // fails partway.
                out.close();
                in.close();
                connection.disconnect();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger2.error("FileDownloadTask", e);
            // A partly written file is removed, so a failure leaves nothing behind in the cache.
            if (file != null) {
                file.delete();
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(String fileName) {
        // This runs on the main thread, so the callback may touch views.
        if (callback != null) {
            callback.onComplete(fileName);
        }
    }
}
