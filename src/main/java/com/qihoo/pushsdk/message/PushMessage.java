package com.qihoo.pushsdk.message;

/**
 * One pushed message: its id and its content.
 */
public class PushMessage {

    private final long id;
    private final byte[] content;

    public PushMessage(long id, byte[] content) {
        this.id = id;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public byte[] getContent() {
        return content;
    }
}
