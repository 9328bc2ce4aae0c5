/*
 * Stand-in for the live-video SDK's crash handler (the SDK is on no registry): logs an uncaught
 * exception to the SDK's log, then hands it on to the handler installed before.
 */
package logger;

import android.content.Context;
import android.util.Log;

public class DefaultUEH implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    public DefaultUEH(Thread.UncaughtExceptionHandler previous, Context context, UEHConfig config) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        XLog.debug("DefaultUEH", "uncaught in " + thread.getName() + ": " + Log.getStackTraceString(e));
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
