/*
 * Registers broadcast receivers for the SDK and records each one with the context it was
 * registered on. unregister then detaches every recorded receiver from its own context. unregister
 * keeps the list, so clear must follow it to drop the entries.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the SDK's receivers and keeps them, so that destroy can unregister them all.
 */
public class ReceiverManager {

    private static final ReceiverManager instance = new ReceiverManager();

    /**
     * Each entry holds the context and the receiver, in that order.
     */
    private final List<Object[]> receivers = new ArrayList<Object[]>();

    public static ReceiverManager getInstance() {
        return instance;
    }

    public synchronized void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
        receivers.add(new Object[] {context, receiver});
    }

    public synchronized void unregister() {
        // A receiver that is already gone throws IllegalArgumentException, which is ignored, so
        // calling this twice is harmless.
        for (Object[] entry : receivers) {
            try {
                ((Context) entry[0]).unregisterReceiver((BroadcastReceiver) entry[1]);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
        }
    }

    public synchronized void clear() {
        receivers.clear();
    }
}
