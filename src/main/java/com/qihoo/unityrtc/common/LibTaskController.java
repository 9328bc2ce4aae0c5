package com.qihoo.unityrtc.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the controllers' tasks: post and postDelayed on the main thread, run on one background
 * thread, in the order they were handed in.
 */
public class LibTaskController {

    private static final Executor background = Executors.newSingleThreadExecutor();

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    public static void run(Runnable task) {
        background.execute(task);
    }
}
