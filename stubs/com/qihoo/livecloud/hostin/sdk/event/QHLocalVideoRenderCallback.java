/*
 * Stand-in for the live-video SDK's local (camera) frame callback interface (the SDK is on no
 * registry): each camera frame comes as NV12 bytes.
 */
package com.qihoo.livecloud.hostin.sdk.event;

public interface QHLocalVideoRenderCallback {

    void onFrameAvailable(byte[] data, int width, int height);
}
