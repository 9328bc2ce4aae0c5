package com.qihoo.pushsdk.cx.assist;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Wakes PushWakeUpReceiver, which checks the push connection: once when started, then by a
 * repeating alarm.
 */
public class AssistPush {

    public static final String ACTION_WAKE_UP = "com.qihoo.pushsdk.action.WAKE_UP";
    /** The alarm type: an elapsed-realtime alarm that wakes the device. */
    public static final int DEFAULT_MODE = AlarmManager.ELAPSED_REALTIME_WAKEUP;
    public static final long DEFAULT_INTERVAL = 5 * 60 * 1000L;

    private static AssistPush instance;

    private final Context context;
    private int mode = DEFAULT_MODE;

    private AssistPush(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One instance per application context.
     */
    public static synchronized AssistPush getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AssistPush(context);
        }
        return instance;
    }

    /**
     * Takes the alarm type for schedule (one of the ELAPSED_REALTIME types) and wakes the receiver now.
     */
    public void start(int mode) {
        this.mode = mode;
        context.sendBroadcast(wakeUpIntent());
    }

    public void schedule(long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent wakeUp = PendingIntent.getBroadcast(context, 0, wakeUpIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(mode, SystemClock.elapsedRealtime() + interval, interval, wakeUp);
    }

    private Intent wakeUpIntent() {
        return new Intent(ACTION_WAKE_UP).setPackage(context.getPackageName());
    }
}
