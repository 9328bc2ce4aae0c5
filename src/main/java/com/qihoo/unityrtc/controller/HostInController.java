/*
 * Runs a live audio/video session for a Unity front end. init builds a LiveCloudConfig and starts
 * scheduling. On success, mPrepareCallBack stores the returned sn as the room, starts the worker
 * and engine, and reports onCreateSuccess; joinChannel needs that worker. Engine events reach
 * hostInCallBackEvent, which sets JOINED and forwards errors to the UnityRTCCallback. The convert
 * and pull methods switch between sending the local stream and receiving a remote user's video,
 * posting engine work through LibTaskController. Unity polls frame sizes and pixel buffers through
 * the getters, and leave or onLeaveChannel tears the worker down.
 */
package com.qihoo.unityrtc.controller;

import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudHostInPrepare;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudPrepareCallBack;
import com.qihoo.livecloud.tools.DeviceIDUtils;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.unitylogin.BasicConfig;
import com.qihoo.unityrtc.HostInConstant;
import com.qihoo.unityrtc.IUserEnter;
import com.qihoo.unityrtc.UnityRTCCallback;
import com.qihoo.unityrtc.common.LibTaskController;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import logger.XLog;

public class HostInController implements IUserEnter {

    /**
     * Set from the sn that scheduling returns; joinChannel and leave use it as the channel name.
     */
    private String mRoomName;
    private String myUid;

    private boolean isPreviewing;
    /**
     * While isPushing is true, stopPreview leaves the preview running, so leave and closeSay clear
     * it before calling stopPreview.
     */
    private boolean isPushing;

    private boolean mUserVideoCapture;
    private boolean mUseExternalRender;
    private int mStreamMode;
    private int mCurrRole;

    private QHLiveCloudHostInPrepare mHostInPrepare;
    private WorkerThread mWorker;
    private QHLiveCloudHostInEngine mHostInEngine;
    private LiveCloudConfig mLCConfig;

    private UnityRTCCallback rtcCallback;
    private UnityLocalDataCallback localCallback;
    private UnityRenderCallback remoteCallback;

    private String mSign;
    private String currentUid;//get last saw user id
    /**
     * Together with currentUid, names the remote video being pulled; stopPullRemoteVideo removes
     * this pair and does nothing while both are empty.
     */
    private String currentSn;
    private boolean isPulling;

    /**
     * Nothing here moves the state away from LEAVED, so once leave runs, later scheduling or join
     * callbacks no longer change the state or build the engine.
     */
    private State currentState = State.UNKNOW;

    /**
     * Maps uid to sn for each audio-only pull; a repeated uid keeps only its latest sn.
     * stopPullAllAudios walks this map and then clears it.
     */
    public Map<String, String> audioStreams = new HashMap<>();

    /**
     * Gets the scheduling result that init requested. On errCode 0 with a non-empty sn, it builds
     * the session, but only if leave has not run. A success that arrives after leave produces no
     * callback at all.
     */
    private QHLiveCloudPrepareCallBack mPrepareCallBack = new QHLiveCloudPrepareCallBack() {
        @Override
        public void scheduleCallback(int errCode, String sn, String reason) {
            if (errCode == 0) {
                if (currentState != State.LEAVED) {
                    currentState = State.CREATEED;
                    if (!TextUtils.isEmpty(sn)) {

                        setInfo("UserId:" + myUid);
                        mRoomName = sn;
                        setInfo("SN:" + mRoomName);
                        Logger.i("LiveCloudHostIn", "=====mRoomName:"+mRoomName);

                        // Must come before getHostInEngine and doConfigEngine, which both read
                        // mWorker.
                        initWorker();
                        mHostInEngine = mWorker.getHostInEngine();

                        doConfigEngine(mCurrRole);

                        // Removed again in exitWorker, so engine events reach this handler only
                        // between scheduling success and teardown.
                        HostInCallback.getInstance().addCallBack(hostInCallBackEvent);

                        localCallback = new UnityLocalDataCallback();
                        mHostInEngine.setLocalVideoExternalRender(localCallback);
                        UnityRenderCallback.setup();

                        setInfo("Joining Channel...");
                        if(rtcCallback!=null){
                            rtcCallback.onCreateSuccess(sn);
                        }

                    } else {
                        Logger.e("LiveCloudHostIn", "sam, schedule failed! sn is NULL!");
                        setInfo("调度失败");
                        if(rtcCallback!=null){
                            rtcCallback.onCreateError("sn is null");
                        }

                    }
                }

            } else {
                setInfo("调度失败");
                if(rtcCallback!=null){
                    rtcCallback.onCreateError("errCode is "+errCode);
                }
                Logger.e("LiveCloudHostIn", "sam, schedule failed! reason: " + reason);
            }
        }
    };

    private HostInCallBackEvent hostInCallBackEvent = new HostInCallBackEvent() {
        @Override
        public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
            if (currentState != State.LEAVED) {
                currentState = State.JOINED;
                // The join starts with local audio and video muted; convertUser, convertUser2 or
                // preConvertUser unmute them when this user is chosen to send.
                muteLocalStream(true);
                LibTaskController.post(new Runnable() {
                    @Override
                    public void run() {
                        setInfo("join Channel successed");
                        if (mWorker != null) {
                            mWorker.getHostInEngine().setEnableSpeakerphone(true);
                            mWorker.getHostInEngine().setPreferHeadset(true);
                        }
                    }
                });
                if (rtcCallback != null) {
                    rtcCallback.onJoinSuccess(mRoomName);
                }
            }
        }

        @Override
        public void onError(int err) {
            if (rtcCallback != null) {
                rtcCallback.onJoinError("err=" + err);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {

            System.out.printf("ddddddd");

        }

        @Override
        public void onUserOffline(String uid, int reason) {
            XLog.debug("Alex", "userOffline uid:" + uid + " reason:" + reason);
            if (rtcCallback != null) {
                rtcCallback.onErrorInfo("userOffline uid:" + uid + " reason:" + reason);
            }
        }

        @Override
        public void onConnectionLost() {
            if (rtcCallback != null) {
                rtcCallback.onConnectionLost("");
            }
        }

        @Override
        public void onUserJoined(String uid, int elapsed) {
            System.out.printf("ddddddd");
        }

        // The server confirmed the leave, so the worker goes now; leave also queues exitWorker
        // after 1000 ms, and whichever runs second finds mWorker null.
        @Override
        public void onLeaveChannel(QHLiveCloudEngineEventHandler.RtcStats stats) {
            exitWorker();
        }
    };


    /**
     * Stores uid and sign before getConfig runs, because getConfig copies both into a new config.
     * The result arrives later through mPrepareCallBack, not from this call.
     */
    @Override
    public void init(String uid, String sign) {
        mStreamMode = 1;
        mUserVideoCapture = false;
        mUseExternalRender = true;

        myUid = uid;
        mSign = sign;

        Logger.d("LiveCloudHostIn", "sam, user UID: " + myUid);

        mCurrRole = 1;

        // On the first call mLCConfig is null, so getConfig builds a new one; on later calls it
        // returns the stored config, keeping its first sid.
        mLCConfig = getConfig();
        Stats.userStart(mLCConfig.getSid(), mLCConfig.getUid(), mLCConfig.getCid(), mLCConfig.getNet(), mLCConfig.getSn());
        mHostInPrepare = new QHLiveCloudHostInPrepare();
        mHostInPrepare.setLiveCloudConfig(mLCConfig);
        mHostInPrepare.setScheduleUrl("http://g2.live.360.cn/");
        mHostInPrepare.setCallBack(mPrepareCallBack);
        mHostInPrepare.prepare();
    }

    /**
     * Needs the worker that a successful schedule creates; without it, this call only logs and
     * shows a toast.
     */
    @Override
    public void joinChannel() {
        if (mWorker != null) {
            mWorker.joinChannel(mRoomName, myUid, mStreamMode);
        } else {
            Logger.w("LiveCloudHostIn", "Error! joinChannel failed, mWorker is null!");
            Toast.makeText(BasicConfig.getInstance().getContext(), "Error! mWorker is null!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets LEAVED first so that late callbacks are ignored. Then it mutes, stops the preview and
     * leaves the channel, and 1000 ms later it tears the worker down if onLeaveChannel has not
     * already done so.
     */
    @Override
    public void leave() {
        currentState = State.LEAVED;
        muteLocalStream(true);
        if (isPreviewing) {
            isPushing = false;
            stopPreview();
        }
        if (mWorker != null) {
            mWorker.leaveChannel(mRoomName);
        }

        LibTaskController.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWorker != null) {
                    exitWorker();
                }
            }
        }, 1000);
        // Once init has run, getConfig returns the stored config, so userStop receives the same
        // sid that userStart got.
        Stats.userStop(getConfig().getSid());
    }

    /**
     * Ignored unless JOINED. When uid is this user, preview starts and local streams unmute;
     * otherwise preview stops, local streams mute and the named remote video is pulled. The stop
     * of the previous pull is posted before the new pull, so it runs first.
     */
    @Override
    public void convertUser(String uid, String sn) {
        if (currentState != State.JOINED) {
            XLog.debug("Alex", "=1=state no Joined");
            return;
        }
        XLog.debug("Alex", "=1=state  Joined");

        stopPullRemoteVideo();

        if (uid.equals(myUid)) {
            if (!isPreviewing) {
                startPreview();
            }
            // Set once preview is running, so closeSay and leave must clear it before their
            // stopPreview calls take effect.
            isPushing = true;
            muteLocalStream(false);

        } else {
            // Cleared before stopPreview, which does nothing while isPushing is true.
            isPushing = false;
            if (isPreviewing) {
                stopPreview();
            }
            muteLocalStream(true);

            pullRemoteVideo(uid, sn);

        }
    }

    /**
     * Unlike convertUser, this needs no JOINED state and leaves isPushing unchanged. It also
     * reuses a stream preloaded by preConvertUser. Example: after preConvertUser("B"),
     * convertUser2("B") pulls nothing new, while convertUser2("C") pulls C and the queued task
     * removes B's stream.
     */
    @Override
    public void convertUser2(final String uid, final String sn) {
        stopPullRemoteVideo();

        if (uid.equals(myUid)) {
            if (!isPreviewing) {
                startPreview();
            }
            muteLocalStream(false);
        } else {
            if (isPreviewing) {
                stopPreview();
            }
            muteLocalStream(true);
            // A preload of another user is given up, and the task below removes its stream.
            final String dropUid = isPreloading && !uid.equals(preUid) ? preUid : null;
            final String dropSn = preSn;
            // a stream preloaded by preConvertUser is already being pulled
            if(isPreloading&&uid.equals(preUid)){
                isPreloading=false;
            }else {
                isPreloading=false;
                pullRemoteVideo2(uid, sn);
            }

            // Queued after the stop and the pull, so the stop task still removes the previous
            // stream and the callback marked is the one the pull installed. Nothing was pulled
            // without a worker, so nothing is recorded then.
            LibTaskController.post(new Runnable() {
                @Override
                public void run() {
                    if (mWorker == null) {
                        return;
                    }
                    if (dropUid != null) {
                        mHostInEngine.removeRemoteVideo(dropSn, dropUid);
                    }
                    currentUid = uid;
                    currentSn = sn;
                    isPulling = true;
                    if(remoteCallback!=null){
                        remoteCallback.setCurUid(uid);
                    }
                }
            });
        }
    }

    /**
     * preConvertUser sets these for a remote user, and convertUser2 clears isPreloading; preUid
     * and preSn keep the last preloaded pair.
     */
    private boolean isPreloading;
    private String preUid;
    private String preSn;

    /**
     * For a remote user, starts the pull ahead of convertUser2 but records neither currentUid nor
     * isPulling, so stopPullRemoteVideo leaves it alone. The pull replaces remoteCallback, so the
     * remote getters then read the preloaded stream's callback.
     */
    @Override
    public void preConvertUser(final String uid, String sn) {
        if(uid.equals(myUid)){
            if (!isPreviewing) {
                startPreview();
            }
            muteLocalStream(false);
        }else{
            isPreloading=true;
            preUid=uid;
            preSn=sn;
            pullRemoteVideo2(uid, sn);
            // queued after the pull, so the callback marked is the one the pull installs
            LibTaskController.post(new Runnable() {
                @Override
                public void run() {
                    if(remoteCallback!=null){
                        remoteCallback.setPreUid(uid);
                    }
                }
            });
        }

    }

    /**
     * Unlike pullRemoteVideo, it only installs a new callback and records nothing; callers that
     * need currentUid, currentSn or isPulling set them in a later posted task.
     */
    private void pullRemoteVideo2(String uid, String sn) {
        LibTaskController.post(new Runnable() {
            @Override
            public void run() {
                if (mWorker == null) {
                    Logger.w("LiveCloudHostIn", "Warning!  mWorker is null in doRenderRemoteUi~");
                    return;
                }

                remoteCallback = new UnityRenderCallback();
                mHostInEngine.setRemoteVideoExternalRender(uid, sn, remoteCallback);
            }
        });
    }

    /**
     * Mutes local streams, stops a preview started for sending and stops the current remote pull,
     * but keeps the worker and channel.
     */
    @Override
    public void closeSay() {
        muteLocalStream(true);
        if (isPreviewing) {
            isPushing = false;
            stopPreview();
        }
        if (isPulling) {
            stopPullRemoteVideo();
        }
    }

    /**
     * Does nothing until scheduling has created the engine, so mute calls made earlier are
     * dropped.
     */
    public void muteLocalStream(boolean mute) {
        if (mHostInEngine != null) {
            mHostInEngine.muteLocalAudioStream(mute);//音频发流
            mHostInEngine.muteLocalVideoStream(mute);//视频发流
        }
    }


    private FrameLayout fl;
    private TextView tv;

    public void setFrameLayout(FrameLayout fl) {
        this.fl = fl;
    }

    public void setTextView(TextView tv) {
        this.tv = tv;
    }

    /**
     * Posted to LibTaskController rather than appended directly; it does nothing while no TextView
     * is set.
     */
    public void setInfo(final String content) {
        LibTaskController.post(new Runnable() {
            @Override
            public void run() {
                if (tv != null) {
                    tv.append(content + "\n");
                }
            }
        });
    }


    /**
     * isPreviewing becomes true even without a worker. The localCallback flag decides whether
     * local frames are converted.
     */
    @Override
    public void startPreview() {
        if (mWorker != null) {
            mWorker.preview(true);
        }

        if (localCallback != null) {
            localCallback.setPreview(true);
        }
        isPreviewing = true;

    }

    /**
     * A no-op while isPushing is true, so a preview used for sending survives calls from other
     * paths.
     */
    @Override
    public void stopPreview() {
        if (!isPushing) {
            if (mWorker != null) {
                mWorker.preview(false);
            }
            if (localCallback != null) {
                localCallback.setPreview(false);
            }
            isPreviewing = false;
        }
    }

    @Override
    public void setRtcCallback(UnityRTCCallback callback) {
        this.rtcCallback = callback;
    }

    /**
     * Takes the profile at index 6 of HostInConstant.VIDEO_PROFILES and passes it, with the role,
     * to the worker; nothing happens if no worker exists.
     */
    private void doConfigEngine(int cRole) {
        int prefIndex = 6;

        if (prefIndex > HostInConstant.VIDEO_PROFILES.length - 1) {
            prefIndex = 6;
        }
        int vProfile = HostInConstant.VIDEO_PROFILES[prefIndex];

        if (mWorker != null) {
            mWorker.configEngine(cRole, vProfile);
        }
    }

    /**
     * An existing worker is reused and restarted rather than replaced.
     */
    private void initWorker() {

        if (mWorker == null) {
            mWorker = new WorkerThread(mUserVideoCapture);
        }
        mWorker.setUseExternalRender(mUseExternalRender);

        mWorker.start();
        mWorker.waitForReady();
    }

    /**
     * Runs from onLeaveChannel and from leave's delayed task. When mWorker is already null, it
     * only unregisters the event handler again.
     */
    private void exitWorker() {
        if (mWorker != null) {
            mWorker.exit();
        }
        mWorker = null;

        HostInCallback.getInstance().removeCallBack(hostInCallBackEvent);
    }

    /**
     * Builds a config only when none is stored. The sid is the MD5 of the current milliseconds
     * joined with a random int, so each new config gets a fresh sid. ts is in seconds, so
     * 123456789 ms gives "123456". sn starts empty.
     */
    private LiveCloudConfig getConfig() {
        LiveCloudConfig config;
        if (mLCConfig != null) {
            config = mLCConfig;
        } else {
            config = new LiveCloudConfig();
            config.setCid("YOUR_CID");
            config.setUid(myUid);
            config.setVer("v2.0");
            config.setBid("YOUR_BID");
            String sid = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
            config.setSid(sid);
            config.setMid(DeviceIDUtils.getIMEI2(BasicConfig.getInstance().getContext()));
            config.setNet(NetUtil.getNetworkTypeName(BasicConfig.getInstance().getContext()));
            config.setSn("");
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            config.setSign(mSign);
            config.setTs(ts);
        }
        return config;
    }

    /**
     * All state changes happen inside the posted task. The new callback, currentUid, currentSn and
     * isPulling are therefore set together, after any stop posted earlier.
     */
    public void pullRemoteVideo(final String uid, final String sn) {
        LibTaskController.post(new Runnable() {
            @Override
            public void run() {
                if (mWorker == null) {
                    Logger.w("LiveCloudHostIn", "Warning!  mWorker is null in doRenderRemoteUi~");
                    return;
                }

                remoteCallback = new UnityRenderCallback();
                mHostInEngine.setRemoteVideoExternalRender(uid, sn, remoteCallback);
                currentUid = uid;
                currentSn = sn;
                remoteCallback.setCurUid(uid);
                isPulling = true;
            }
        });
    }

    /**
     * setExpireUid empties the shared consumer queue before the engine drops the stream, so frames
     * still queued from the old user are not handed to Unity.
     */
    public void stopPullRemoteVideo() {
        LibTaskController.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(currentSn) || !TextUtils.isEmpty(currentUid)) {
                    if (remoteCallback != null) {
                        remoteCallback.setExpireUid(currentUid);
                    }

                    mHostInEngine.removeRemoteVideo(currentSn, currentUid);
                    isPulling = false;
                }
            }
        });
    }

    /**
     * Returns 0 until the local callback exists; otherwise it returns the size of the last frame
     * converted while previewing.
     */
    @Override
    public int getLocalWidth() {
        return localCallback != null ? localCallback.getWidth() : 0;
    }

    @Override
    public int getLocalHeight() {
        return localCallback != null ? localCallback.getHeight() : 0;
    }

    /**
     * Holds the buffer that getBufferAvailable last handed out, so recycleBufferAvailable can
     * return its slot. A second get before a recycle overwrites it, and the first slot is then
     * never given back.
     */
    private UnityRenderCallback.PixelBuffer pBuf;

    @Override
    public int getRemoteWidth() {
        return remoteCallback != null ? remoteCallback.getRemoteWidth() : 0;
    }

    @Override
    public int getRemoteHeight() {
        return remoteCallback != null ? remoteCallback.getRemoteHeight() : 0;
    }

    @Override
    public boolean hasAvailableFrame() {
        return remoteCallback != null ? remoteCallback.hasAvailableFrame() : false;
    }

    /**
     * Takes the oldest queued remote frame and returns its backing array, or null when none is
     * queued. The array length follows the largest frame seen, so callers size the pixels with
     * getRemoteWidth and getRemoteHeight.
     */
    @Override
    public byte[] getBufferAvailable() {
        if (remoteCallback != null) {
            pBuf = remoteCallback.getConsumerPixelBuffer();
            if (pBuf != null) {
                return pBuf.buffer.array();
            }

        }
        return null;
    }

    /**
     * Gives back the slot of the buffer from the last getBufferAvailable; a null or stale pBuf
     * frees nothing.
     */
    @Override
    public void recycleBufferAvailable() {

        if (remoteCallback != null) {
            remoteCallback.returnProducerPixelBuffer(pBuf);
        }

    }

    /**
     * Mutes or unmutes only local audio; local video is left as it is.
     */
    @Override
    public void muteAudioStream(boolean isMute) {
        if (mHostInEngine != null) {
            mHostInEngine.muteLocalAudioStream(isMute);
        }
    }

    /**
     * Skips this user's own uid. The render callback turns down every frame, so the engine has no
     * buffer to write video into, and the pair is recorded for stopPullAllAudios.
     */
    @Override
    public void pullAudioStream(final String uid, final String sn) {
        if (!myUid.equals(uid)) {
            LibTaskController.run(new Runnable() {
                @Override
                public void run() {
                    if (mWorker != null && mHostInEngine != null) {
                        audioStreams.put(uid, sn);
                        // video frames are dropped; only the audio of the stream is wanted
                        mHostInEngine.setRemoteVideoExternalRender(uid, sn, new QHExternalRenderCallback() {
                            @Override
                            public int dequeueInputBuffer(int width, int height, int stride) {
                                return -1;
                            }

                            @Override
                            public ByteBuffer getInputBuffer(int index) {
                                return null;
                            }

                            @Override
                            public void queueInputBuffer(int index, String streamUid, int width, int height, int stride) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Removes the stream but leaves its entry in audioStreams; stopPullAllAudios clears the map
     * after stopping each entry.
     */
    @Override
    public void stopPullAudioStream(final String uid, final String sn) {
        if (!myUid.equals(uid)) {
            LibTaskController.run(new Runnable() {
                @Override
                public void run() {
                    if (mHostInEngine != null) {
                        mHostInEngine.removeRemoteVideo(sn, uid);
                    }
                }
            });
        }
    }

    /**
     * Stops every recorded audio pull, empties the map and also mutes local audio and video.
     */
    @Override
    public void stopPullAllAudios() {
        Iterator<Map.Entry<String, String>> entries = audioStreams.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            stopPullAudioStream(entry.getKey(), entry.getValue());
        }
        audioStreams.clear();

        muteLocalStream(true);
    }
}
