package com.qihoo.pushsdk.message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One frame of the push protocol: its type, its message id (a response repeats its request's id;
 * pings and pongs have id 0), named values and the pushed messages it carries.
 */
public class PushMessageBatch {

    public static final String PING = "ping";
    public static final String PONG = "pong";
    public static final String BIND = "bind";
    public static final String BIND_ACK = "bind_ack";
    public static final String UNBIND = "unbind";
    public static final String UNBIND_ACK = "unbind_ack";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_ACK = "message_ack";

    private final String type;
    private final long messageId;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final List<PushMessage> messages = new ArrayList<>();

    public PushMessageBatch(String type, long messageId) {
        this.type = type;
        this.messageId = messageId;
    }

    public String getType() {
        return type;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public Map<String, String> getValues() {
        return values;
    }

    public List<PushMessage> getMessages() {
        return messages;
    }

    @Override
    public String toString() {
        return type + "#" + messageId + " " + values + " (" + messages.size() + " messages)";
    }
}
