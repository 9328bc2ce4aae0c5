/*
 * Receives local camera frames from the engine. While preview is on, it records their size for the
 * controller and passes the bytes to native NV12ToARGB.
 */
package com.qihoo.unityrtc.controller;

import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;

import logger.XLog;

public class UnityLocalDataCallback implements QHLocalVideoRenderCallback {
    private int width, height;

    static {
       // Loaded when the class loads, so NV12ToARGB can link; a missing library makes loading the
       // class fail.
       System.loadLibrary("stlport_shared");
        System.loadLibrary("yuv_shared");
        System.loadLibrary("YUVDemo");
    }

    /**
     * volatile so that a setPreview from another thread is seen by the next onFrameAvailable.
     */
    private volatile boolean isPreview;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    /**
     * Frames are dropped while preview is off, and the size is logged only when it changes.
     */
    @Override
    public synchronized void onFrameAvailable(byte[] bytes, int width, int height) {
        if (isPreview) {
            if(this.width!=width||this.height!=height){
                XLog.debug("Alex","=====onFrameAvailable  bytes.length="+bytes.length +" width="+width+" height="+height);
            }
            this.width=width;
            this.height=height;
            NV12ToARGB(bytes, width, height);
        }
    }

    public native void NV12ToARGB(byte[] nv12bytes, int width, int height);

}
