/*
 * Keeps one pending timer per event id on a single scheduler thread; a response or an explicit
 * removal cancels the timer, otherwise the callback fires once with true. Every access to the map
 * happens under this object's monitor.
 */
package com.qihoo.pushsdk.event;

import com.qihoo.pushsdk.message.PushMessageBatch;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs each event's callback when its timeout passes before the event is removed.
 */
public class ResponseTimeOutEventManager {

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, ScheduledFuture<?>> events = new HashMap<>();

    public synchronized void addResponseTimeOutEvent(final ResponseTimeOutEvent event) {
        if (timer.isShutdown()) {
            return;
        }
        // Adding an id that is already pending cancels the earlier timer, so only the latest event
        // for that id can fire.
        removeEventById(event.getId());
        events.put(event.getId(), timer.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (ResponseTimeOutEventManager.this) {
                    // Whoever removes the id from the map first wins: if a removal got there
                    // first, the callback is skipped, and the callback itself runs outside the
                    // lock.
                    if (events.remove(event.getId()) == null) {
                        return;
                    }
                }
                event.getCallback().onEvent(event.getId(), true);
            }
        }, event.getTimeout(), TimeUnit.MILLISECONDS));
    }

    public synchronized void removeEventById(String id) {
        ScheduledFuture<?> future = events.remove(id);
        if (future != null) {
            future.cancel(false);
        }
    }

    public void removeEventByResponse(PushMessageBatch response) {
        removeEventById(ResponseTimeOutEvent.idOf(response));
    }

    public synchronized void clear() {
        for (ScheduledFuture<?> future : events.values()) {
            future.cancel(false);
        }
        events.clear();
    }

    /**
     * Drops every event and takes no more.
     */
    protected synchronized void shutdown() {
        clear();
        // After this, addResponseTimeOutEvent returns at once without scheduling anything.
        timer.shutdown();
    }
}
