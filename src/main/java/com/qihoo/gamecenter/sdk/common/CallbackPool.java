package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the callbacks of started SDK pages; only their ids travel in intents as "callback_id".
 */
public class CallbackPool {

    private static final Map<Long, IDispatcherCallback> callbacks = new HashMap<Long, IDispatcherCallback>();
    private static long nextId = 1;

    public static synchronized long put(IDispatcherCallback callback) {
        long id = nextId++;
        callbacks.put(id, callback);
        return id;
    }

    /** Returns the callback once and forgets it; null for an unknown id. */
    public static synchronized IDispatcherCallback take(long id) {
        return callbacks.remove(id);
    }
}
