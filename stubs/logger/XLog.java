/*
 * Stand-in for the live-video SDK's file logger (the SDK is on no registry): each line goes to
 * Android's log and, once initialize has named the file, is appended to it when its level is kept.
 */
package logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class XLog {

    public static class LogOptions {
        public String logFileName;
        /** The lowest level written to the file (android.util.Log levels). */
        public int logLevel;
        public boolean honorVerbose;
    }

    private static File logFile;
    private static LogOptions options;

    public static synchronized void initialize(String dir, LogOptions opts) {
        new File(dir).mkdirs();
        logFile = new File(dir, opts.logFileName);
        options = opts;
    }

    public static synchronized void debug(String tag, String msg) {
        Log.d(tag, msg);
        if (logFile != null && options.logLevel <= Log.DEBUG) {
            try {
                FileWriter writer = new FileWriter(logFile, true);
                try {
                    writer.write(tag + ": " + msg + "\n");
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                Log.w("XLog", "cannot write " + logFile, e);
            }
        }
    }
}
