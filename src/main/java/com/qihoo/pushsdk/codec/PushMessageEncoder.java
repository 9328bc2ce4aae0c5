/*
 * Serialises a PushMessageBatch into one frame in the layout PushMessageDecoder reads, returning a
 * fresh buffer on each call.
 */
package com.qihoo.pushsdk.codec;

import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.message.PushMessageBatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Writes a frame as a 4-byte big-endian length followed by that many bytes of UTF-8 JSON:
 * {"type", "id", "values": {name: value}, "messages": [{"id", "content"}]}.
 */
public class PushMessageEncoder {

    public ByteBuffer encode(PushMessageBatch batch) throws JSONException, UnsupportedEncodingException {
        JSONObject values = new JSONObject();
        for (Map.Entry<String, String> value : batch.getValues().entrySet()) {
            values.put(value.getKey(), value.getValue());
        }
        JSONArray messages = new JSONArray();
        for (PushMessage message : batch.getMessages()) {
            // Content bytes are decoded as UTF-8 to fit in a JSON string, so only valid UTF-8
            // content comes back byte for byte after decoding.
            messages.put(new JSONObject().put("id", message.getId()).put("content", new String(message.getContent(), "UTF-8")));
        }
        byte[] body = new JSONObject().put("type", batch.getType()).put("id", batch.getMessageId())
                .put("values", values).put("messages", messages).toString().getBytes("UTF-8");
        ByteBuffer frame = ByteBuffer.allocate(4 + body.length);
        // flip sets the position to 0 and the limit to the end, so a 30-byte body yields a 34-byte
        // buffer ready to be written.
        frame.putInt(body.length).put(body).flip();
        return frame;
    }
}
