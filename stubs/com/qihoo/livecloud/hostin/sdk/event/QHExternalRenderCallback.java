/*
 * Stand-in for the live-video SDK's render callback interface (the SDK is on no registry): the
 * engine asks it for a buffer, fills the buffer with an RGBA frame and queues it back.
 */
package com.qihoo.livecloud.hostin.sdk.event;

import java.nio.ByteBuffer;

public interface QHExternalRenderCallback {

    /** Returns a buffer index for a frame of width x height (stride in pixels), or -1 for none. */
    int dequeueInputBuffer(int width, int height, int stride);

    ByteBuffer getInputBuffer(int index);

    void queueInputBuffer(int index, String uid, int width, int height, int stride);
}
