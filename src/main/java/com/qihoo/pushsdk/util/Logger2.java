/*
 * Sends log lines to logcat and, optionally, to an append-only file, with both switches held in
 * static flags shared by every caller.
 */
package com.qihoo.pushsdk.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The push client's log. Debug and verbose lines show only while debugging is on; while the file
 * log is on, every line is also appended to push.log in the held context's files folder.
 */
public class Logger2 {

    private static boolean debugEnabled = false;
    private static boolean fileLogEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setFileLogEnabled(boolean enabled) {
        fileLogEnabled = enabled;
    }

    public static void verbose(String tag, String msg) {
        verbose(tag, msg, null);
    }

    public static void verbose(String tag, String msg, Throwable t) {
        log(Log.VERBOSE, tag, msg, t);
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    private static void log(int priority, String tag, String msg, Throwable t) {
        // A null msg without a throwable is logged as the text null.
        String line = t == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(t);
        // Info and warn always reach logcat; verbose and debug do so only after
        // setDebugEnabled(true).
        if (debugEnabled || priority >= Log.INFO) {
            Log.println(priority, tag, line);
        }
        Context context = ContextHolder.getContext();
        // No file line is written until ContextHolder has a context, even with the file log on.
        if (fileLogEnabled && context != null) {
            // The class lock keeps lines from concurrent threads whole in the file; the file is
            // opened in append mode and closed after each line.
            synchronized (Logger2.class) {
                try {
                    FileWriter writer = new FileWriter(new File(context.getFilesDir(), "push.log"), true);
                    try {
                        writer.write(tag + ": " + line + "\n");
                    } finally {
                        writer.close();
                    }
                } catch (IOException e) {
                    // A failed file write is reported to logcat and not thrown to the caller.
                    Log.w(tag, e);
                }
            }
        }
    }
}
