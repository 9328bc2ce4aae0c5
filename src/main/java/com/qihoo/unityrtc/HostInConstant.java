package com.qihoo.unityrtc;

/**
 * Video profiles the controllers hand to the engine through WorkerThread.configEngine; each is
 * named by its frame height.
 */
public class HostInConstant {

    public static final int[] VIDEO_PROFILES = {120, 180, 240, 360, 480, 720, 1080};
}
