/*
 * Splits a byte stream of length-prefixed JSON frames, as PushMessageEncoder writes them, into
 * PushMessageBatch objects and routes each to the listener callback for its type. decode pulls
 * frames through next until next finds no whole frame, so the buffer's position ends at the start
 * of any partial frame and its bytes stay for the next call. A body that is not the expected JSON
 * becomes an IOException after its bytes have been read.
 */
package com.qihoo.pushsdk.codec;

import com.qihoo.pushsdk.listener.ConnectionListener;
import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.message.PushMessageBatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * Reads the frames PushMessageEncoder writes and hands each received one to the listener.
 */
public class PushMessageDecoder {

    private final ConnectionListener<PushMessageBatch> listener;

    public PushMessageDecoder(ConnectionListener<PushMessageBatch> listener) {
        this.listener = listener;
    }

    public ConnectionListener<PushMessageBatch> getListener() {
        return listener;
    }

    /**
     * Takes every whole frame from the buffer (ready for reading) and leaves a partial one in it.
     */
    public void decode(ByteBuffer buffer) throws IOException {
        PushMessageBatch batch;
        // Frames whose type is none of the four handled here are read and dropped.
        while ((batch = next(buffer)) != null) {
            if (PushMessageBatch.PONG.equals(batch.getType())) {
                listener.onRecvPong(batch);
            } else if (PushMessageBatch.BIND_ACK.equals(batch.getType())) {
                listener.onRecvBindAck(batch);
            } else if (PushMessageBatch.UNBIND_ACK.equals(batch.getType())) {
                listener.onRecvUnbindAck(batch);
            } else if (PushMessageBatch.MESSAGE.equals(batch.getType())) {
                listener.onRecvMessage(batch);
            }
        }
    }

    /**
     * The next whole frame in the buffer, or null when it holds none yet.
     */
    public static PushMessageBatch next(ByteBuffer buffer) throws IOException {
        // The remaining check comes first so the absolute getInt, which leaves the position alone,
        // never reads past the limit; e.g. 10 bytes left with a prefix of 20 gives 10 < 24, so
        // null is returned and nothing is consumed.
        if (buffer.remaining() < 4 || buffer.remaining() < 4 + buffer.getInt(buffer.position())) {
            return null;
        }
        byte[] body = new byte[buffer.getInt()];
        buffer.get(body);
        try {
            JSONObject frame = new JSONObject(new String(body, "UTF-8"));
            PushMessageBatch batch = new PushMessageBatch(frame.getString("type"), frame.getLong("id"));
            JSONObject values = frame.getJSONObject("values");
            for (Iterator<String> names = values.keys(); names.hasNext(); ) {
                String name = names.next();
                batch.getValues().put(name, values.getString(name));
            }
            JSONArray messages = frame.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                // Content travels as a JSON string and is turned back into UTF-8 bytes, the
                // inverse of the encoder.
                batch.getMessages().add(new PushMessage(message.getLong("id"), message.getString("content").getBytes("UTF-8")));
            }
            return batch;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
