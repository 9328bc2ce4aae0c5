/*
 * Static builders for outgoing bind, ping and ack frames, with the non-ping ids drawn from one
 * shared counter.
 */
package com.qihoo.pushsdk.message;

import com.qihoo.pushsdk.client.PushConfig;
import com.qihoo.pushsdk.request.BindRequest;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds the frames the client sends. Pings have id 0; other frames take the next id.
 */
public class MessageFactory {

    /**
     * Starts at 1 so no counted frame shares id 0 with pings; getAndIncrement gives distinct ids
     * even across threads.
     */
    private static final AtomicLong nextId = new AtomicLong(1);

    public static PushMessageBatch createBindMessage(BindRequest request, PushConfig config) {
        PushMessageBatch message = new PushMessageBatch(PushMessageBatch.BIND, nextId.getAndIncrement());
        message.getValues().put("client_id", request.getClientId());
        message.getValues().put("uid", request.getUid());
        // The heartbeat is sent as its decimal string, since frame values hold only strings.
        message.getValues().put("heartbeat", String.valueOf(config.getHeartbeatRate()));
        return message;
    }

    public static PushMessageBatch createPingMessage() {
        return new PushMessageBatch(PushMessageBatch.PING, 0);
    }

    public static PushMessageBatch createAckMessage(String ack) {
        PushMessageBatch message = new PushMessageBatch(PushMessageBatch.MESSAGE_ACK, nextId.getAndIncrement());
        message.getValues().put("ack", ack);
        return message;
    }
}
