package com.qihoo.pushsdk.event;

import com.qihoo.pushsdk.message.PushMessageBatch;

/**
 * A response awaited for timeout ms. A request's event carries the request's message id, which
 * its response repeats.
 */
public class ResponseTimeOutEvent {

    public static final int CONNECT_EVENT_ID = -1;

    private final String id;
    private final long timeout;
    private final Callback callback;

    public ResponseTimeOutEvent(String id, long timeout, Callback callback) {
        this.id = id;
        this.timeout = timeout;
        this.callback = callback;
    }

    public ResponseTimeOutEvent(PushMessageBatch request, long timeout, Callback callback) {
        this(idOf(request), timeout, callback);
    }

    static String idOf(PushMessageBatch message) {
        return String.valueOf(message.getMessageId());
    }

    public String getId() {
        return id;
    }

    public long getTimeout() {
        return timeout;
    }

    public Callback getCallback() {
        return callback;
    }

    public interface Callback {

        /**
         * Called with responseStatus true when the response did not come in time.
         */
        void onEvent(String eventId, boolean responseStatus);
    }
}
