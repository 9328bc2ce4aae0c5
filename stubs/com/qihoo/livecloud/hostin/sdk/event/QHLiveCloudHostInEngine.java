/*
 * Stand-in for the live-video SDK's engine (the SDK is on no registry; its media servers, the
 * camera, the audio route and the renderer are not rebuilt). It reports joining and leaving a
 * channel to the event handler it was created with and to those of the other engines in that
 * channel (onUserJoined, onUserOffline), and hands each remote frame that arrives for a stream it
 * renders to that stream's render callback. The media server's part is
 * deliverRemoteFrame: a frame of one user's stream reaches every engine in that channel. There is
 * no camera, so no local frames come; the audio and preview settings have nothing to act on.
 */
package com.qihoo.livecloud.hostin.sdk.event;

import android.content.Context;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QHLiveCloudHostInEngine {

    private static final List<QHLiveCloudHostInEngine> inChannel = new ArrayList<>();

    /** onUserOffline's reason when the user left the channel itself. */
    private static final int USER_OFFLINE_QUIT = 0;

    private final QHLiveCloudEngineEventHandler handler;
    private final Map<String, QHExternalRenderCallback> remoteRenders = new HashMap<>();
    private boolean externalRender;
    private String channel;
    private String uid;
    private long joinedAt;

    private QHLiveCloudHostInEngine(QHLiveCloudEngineEventHandler handler) {
        this.handler = handler;
    }

    public static QHLiveCloudHostInEngine create(Context context, QHLiveCloudEngineEventHandler handler) {
        return new QHLiveCloudHostInEngine(handler);
    }

    /**
     * A frame of uid's stream in channel, as the media server sends it: RGBA, width x height.
     */
    public static void deliverRemoteFrame(String channel, String uid, byte[] rgba, int width, int height) {
        synchronized (inChannel) {
            for (QHLiveCloudHostInEngine engine : inChannel) {
                if (channel.equals(engine.channel)) {
                    engine.render(uid, rgba, width, height);
                }
            }
        }
    }

    private synchronized void render(String uid, byte[] rgba, int width, int height) {
        QHExternalRenderCallback callback = remoteRenders.get(uid);
        if (!externalRender || callback == null) {
            return;
        }
        int index = callback.dequeueInputBuffer(width, height, width);
        if (index >= 0) {
            ByteBuffer buffer = callback.getInputBuffer(index);
            buffer.clear();
            buffer.put(rgba);
            callback.queueInputBuffer(index, uid, width, height, width);
        }
    }

    public void setExternalVideoSource(boolean enable) {
    }

    public synchronized void setExternalRender(boolean enable) {
        externalRender = enable;
    }

    public void setClientRole(int role) {
    }

    public void setVideoProfile(int profile) {
    }

    public void joinChannel(String channel, String uid, int streamMode) {
        List<QHLiveCloudHostInEngine> others;
        synchronized (inChannel) {
            others = othersInChannel(channel);
            this.channel = channel;
            this.uid = uid;
            joinedAt = SystemClock.elapsedRealtime();
            inChannel.add(this);
        }
        handler.onJoinChannelSuccess(channel, uid, 0);
        for (QHLiveCloudHostInEngine other : others) {
            other.handler.onUserJoined(uid, 0);
        }
    }

    /** The engines in channel other than this one; the caller holds inChannel. */
    private List<QHLiveCloudHostInEngine> othersInChannel(String channel) {
        List<QHLiveCloudHostInEngine> others = new ArrayList<>();
        for (QHLiveCloudHostInEngine engine : inChannel) {
            if (engine != this && channel.equals(engine.channel)) {
                others.add(engine);
            }
        }
        return others;
    }

    public void leaveChannel() {
        QHLiveCloudEngineEventHandler.RtcStats stats = new QHLiveCloudEngineEventHandler.RtcStats();
        List<QHLiveCloudHostInEngine> others;
        synchronized (inChannel) {
            if (!inChannel.remove(this)) {
                return;
            }
            others = othersInChannel(channel);
            channel = null;
            stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
        }
        // The channel hears of the leave before this engine reports having left.
        for (QHLiveCloudHostInEngine other : others) {
            other.handler.onUserOffline(uid, USER_OFFLINE_QUIT);
        }
        handler.onLeaveChannel(stats);
    }

    public void destroy() {
        leaveChannel();
        synchronized (this) {
            remoteRenders.clear();
        }
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void muteLocalAudioStream(boolean muted) {
    }

    public void muteLocalVideoStream(boolean muted) {
    }

    public void setEnableSpeakerphone(boolean enabled) {
    }

    public void setPreferHeadset(boolean prefer) {
    }

    public void setLocalVideoExternalRender(QHLocalVideoRenderCallback callback) {
    }

    public synchronized void setRemoteVideoExternalRender(String uid, String sn, QHExternalRenderCallback callback) {
        remoteRenders.put(uid, callback);
    }

    public synchronized void removeRemoteVideo(String sn, String uid) {
        remoteRenders.remove(uid);
    }
}
