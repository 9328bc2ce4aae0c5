package com.qihoo.unityrtc.controller;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.unitylogin.BasicConfig;

/**
 * Owns the engine: creates it on its own looper with HostInCallback as its event handler, and runs
 * the controller's engine calls there, in the order they were made.
 */
public class WorkerThread extends Thread {

    private final boolean mUserVideoCapture;
    private boolean mUseExternalRender;
    private HostInCallBackEvent mWorkerEvent;

    private Handler mHandler;
    private QHLiveCloudHostInEngine mEngine;
    private boolean mReady;

    public WorkerThread(boolean userVideoCapture) {
        mUserVideoCapture = userVideoCapture;
    }

    @Override
    public void run() {
        Looper.prepare();
        mEngine = QHLiveCloudHostInEngine.create(BasicConfig.getInstance().getContext(), HostInCallback.getInstance());
        mEngine.setExternalVideoSource(mUserVideoCapture);
        mEngine.setExternalRender(mUseExternalRender);
        synchronized (this) {
            mHandler = new Handler(Looper.myLooper());
            mReady = true;
            notifyAll();
        }
        Looper.loop();
    }

    /**
     * Blocks until run() has created the engine.
     */
    public synchronized void waitForReady() {
        while (!mReady) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized boolean isReady() {
        return mReady;
    }

    public QHLiveCloudHostInEngine getHostInEngine() {
        return mEngine;
    }

    /**
     * Takes effect when the engine is created, so it is set before start().
     */
    public void setUseExternalRender(boolean useExternalRender) {
        mUseExternalRender = useExternalRender;
    }

    /**
     * The event gets the engine's events through HostInCallback until it is replaced; null
     * detaches the one set before.
     */
    public void setWorkerEvent(HostInCallBackEvent event) {
        HostInCallback.getInstance().removeCallBack(mWorkerEvent);
        mWorkerEvent = event;
        HostInCallback.getInstance().addCallBack(event);
    }

    public void configEngine(final int clientRole, final int videoProfile) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEngine.setClientRole(clientRole);
                mEngine.setVideoProfile(videoProfile);
            }
        });
    }

    public void joinChannel(final String channel, final String uid, final int streamMode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEngine.joinChannel(channel, uid, streamMode);
            }
        });
    }

    /**
     * The engine is in one channel at a time, the one this worker joined.
     */
    public void leaveChannel(String channel) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEngine.leaveChannel();
            }
        });
    }

    public void preview(final boolean start) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (start) {
                    mEngine.startPreview();
                } else {
                    mEngine.stopPreview();
                }
            }
        });
    }

    /**
     * Destroys the engine after the calls already queued, then ends the thread.
     */
    public void exit() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEngine.destroy();
                Looper.myLooper().quit();
            }
        });
    }
}
