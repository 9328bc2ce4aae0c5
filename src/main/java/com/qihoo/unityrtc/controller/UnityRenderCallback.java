package com.qihoo.unityrtc.controller;

import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The consume queue is static and shared by every instance, so creating a new callback drops
 * frames still queued for the previous one.
 */
public class UnityRenderCallback implements QHExternalRenderCallback {

    private ArrayList<PixelBuffer> mProduceQueue = null;
    private static ConcurrentLinkedQueue<PixelBuffer> mConsumeQueue = new ConcurrentLinkedQueue<>();

    private int mMaxBufferSize = 0;
    private int mWriteIndex = 0;
    private int mWriteRemain = 0;
    private int remoteWidth;
    private int remoteHeight;

    private String expireUid;
    private String preUid;
    private String curUid;

    public static class PixelBuffer {
        public int width;
        public int height;
        public ByteBuffer buffer;
    }

    /**
     * Clears queued frames so the outgoing stream's frames are not rendered.
     */
    public void setExpireUid(String expireUid) {
        this.expireUid = expireUid;
        if (mConsumeQueue.size() > 0) {
            mConsumeQueue.clear();
        }
    }

    public void setPreUid(String uid) {
        preUid = uid;
    }

    public void setCurUid(String curUid){
        this.curUid=curUid;
    }

    private static PixelBuffer pbuffer = null;

    public UnityRenderCallback() {
        mProduceQueue = new ArrayList<>();
        mConsumeQueue.clear();
    }

    public int getRemoteWidth() {
        return remoteWidth;
    }

    public int getRemoteHeight() {
        return remoteHeight;
    }

    @Override
    public synchronized int dequeueInputBuffer(int width, int height, int stride) {
        // grow the pool of 4 RGBA buffers when a larger frame arrives
        if ((stride * height) * 4 > mMaxBufferSize) {
            if (mMaxBufferSize != 0) {
                mProduceQueue.clear();
            }
            mMaxBufferSize = (stride * height) * 4;
            createPixelBufferPool(4);
        }

        // Returns -1 when no write slots remain. Otherwise a slot is taken until its buffer is
        // returned, and the index cycles 0, 1, 2, 3 from the reset value of -1.
        if (mWriteRemain == 0) {
            return -1;
        }
        mWriteRemain--;
        return (++mWriteIndex) % mProduceQueue.size();
    }

    @Override
    public synchronized ByteBuffer getInputBuffer(int index) {
        return mProduceQueue.isEmpty() ? null : mProduceQueue.get(index).buffer;
    }


    @Override
    public synchronized void queueInputBuffer(int index, String uid, int width, int height, int stride) {
        // An index of -1 means no buffer was handed out.
        if (index == -1 || mProduceQueue.size() == 0) {
            return;
        }
        remoteHeight = height;
        remoteWidth = width;

        PixelBuffer pixelBuffer = mProduceQueue.get(index);
        pixelBuffer.width = width;
        pixelBuffer.height = height;
        mConsumeQueue.add(pixelBuffer);
    }

    private void createPixelBufferPool(int size) {
        for (int i = 0; i < size; i++) {
            PixelBuffer pixelBuffer = new PixelBuffer();
            pixelBuffer.buffer = ByteBuffer.allocateDirect(mMaxBufferSize);
            // The engine writes natively into a direct buffer, and on Android one has the backing
            // array the controllers hand to Unity; a JVM's has none, so a heap buffer stands in.
            if (!pixelBuffer.buffer.hasArray()) {
                pixelBuffer.buffer = ByteBuffer.allocate(mMaxBufferSize);
            }
            mProduceQueue.add(pixelBuffer);
        }
        mWriteRemain = size;
        mWriteIndex = -1;
    }

    public PixelBuffer getConsumerPixelBuffer() {
        return mConsumeQueue.isEmpty() ? null : mConsumeQueue.poll();
    }

    public synchronized void returnProducerPixelBuffer(PixelBuffer pixelBuffer) {
        // Gives a slot back only for a buffer of this callback's current pool, so buffers from a
        // replaced pool or another callback are not counted.
        if (mProduceQueue.contains(pixelBuffer)) {
            mWriteRemain++;
        }
    }

    /**
     * Static, so it polls the shared queue whatever the instance, and remembers the polled buffer
     * in pbuffer.
     */
    public static ByteBuffer getByteBuffer() {
        if (mConsumeQueue.isEmpty()) {
            return null;
        }
        pbuffer = mConsumeQueue.poll();
        return pbuffer != null ? pbuffer.buffer : null;
    }

    public boolean hasAvailableFrame() {
        return !mConsumeQueue.isEmpty();
    }

    public static native int setup();
}
