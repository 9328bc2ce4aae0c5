/*
 * Runs a guest's session in a live room through the host-in SDK. init builds the config and asks
 * the scheduler for a slot. On success, mPrepareCallBack starts the worker, installs local and
 * remote external renders, registers with the shared HostInCallback and joins; a join success
 * marks the guest JOINED and muted. The convert methods then either push the guest's own stream or
 * pull one remote stream, queuing the engine work with LibTaskController, so the order of posting
 * matters. Unity reads remote frames with hasAvailableFrame, then getBufferAvailable, then
 * recycleBufferAvailable, while the preview, push, pull and preload flags record what is running.
 */
package com.qihoo.unityrtc.controller;

import android.text.TextUtils;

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

public class GuestInController implements IUserEnter {
	private QHLiveCloudHostInPrepare mHostInPrepare;
	private QHLiveCloudHostInEngine mHostInEngine;
	private WorkerThread mWorker;
	private String mRoomName;
	private String myUid;
	/**
	 * Moves from UNKNOW to CREATEED after scheduling, then to JOINED; LEAVED is final, and the
	 * schedule and join callbacks check for it so a late reply cannot restart a session that was
	 * left.
	 */
	private State currentState = State.UNKNOW;

	private boolean mUserVideoCapture;
	private LiveCloudConfig myConfig;
	private int mStreamMode;
	
	private String mSign;
	private boolean canSendLocalVideo;
	/**
	 * Holds the buffer handed out by the last getBufferAvailable until recycleBufferAvailable
	 * gives it back.
	 */
	private UnityRenderCallback.PixelBuffer pBuf;
	private UnityLocalDataCallback localCallback;
	private UnityRenderCallback remoteCallback;
	private boolean isPreviewing;
	/**
	 * While true, stopPreview does nothing, so every caller that must really stop the preview
	 * clears this first.
	 */
	private boolean isPushing;
	
	/**
	 * The remote stream that stopPullRemoteVideo removes; both stay null until a pull task has
	 * run.
	 */
	private String currentUid;
	private String currentSn;
	private boolean isPulling;
	/**
	 * Set by preConvertUser for a remote stream rendered ahead of time, and consumed by
	 * convertUser2.
	 */
	private boolean isPreloading;
	private String preUid;
	private String preSn;
	
	private UnityRTCCallback rtcCallback;

	public GuestInController(String roomName){
		mRoomName = roomName;
	}

	@Override
	public void init(String uid, String sign) {
		mUserVideoCapture = false;
		mStreamMode = 1;
		canSendLocalVideo = false;
		myUid = uid;
		mSign = sign;
		
		// getConfigForGuest reads myUid and mSign, so they must be assigned above before this
		// call.
		myConfig = getConfigForGuest();
		// The same sid is passed to Stats.userStop in leave, which closes this session's stats.
		Stats.userStart(myConfig.getSid(), myConfig.getUid(), myConfig.getCid(), myConfig.getNet(), myConfig.getSn());
		
		mHostInPrepare = new QHLiveCloudHostInPrepare();
		mHostInPrepare.setScheduleUrl("http://schedule.example/");
		mHostInPrepare.setLiveCloudConfig(myConfig);
		mHostInPrepare.setSsn(mRoomName);
		mHostInPrepare.setCallBack(mPrepareCallBack);
		// The answer comes back in mPrepareCallBack, which creates the worker and engine; until
		// then the methods that need the engine do nothing.
		mHostInPrepare.prepare();
		
	}
    @Override
    public void joinChannel() {
        // mWorker exists only after scheduling succeeded, so an earlier call only logs.
        if (mWorker != null) {
            mWorker.joinChannel(mRoomName, myUid, mStreamMode);
        } else {
        	XLog.debug("GuestIn", "Error! joinChannel failed, mWorker is null!");
        }
    }

	@Override
	public void leave() {
		// Set first so that prepare and join callbacks still in flight see LEAVED and do nothing.
		currentState = State.LEAVED;
		muteLocalStream(true);
		if(isPreviewing){
			// Cleared so that stopPreview actually stops the preview.
			isPushing = false;
			stopPreview();
		}
		if (mWorker != null) {
			mWorker.setWorkerEvent(null);
            mWorker.leaveChannel(mRoomName);
            mWorker.exit();
            // Dropping the worker makes any queued task that checks mWorker return early.
            mWorker = null;
        }
        
        HostInCallback.getInstance().removeCallBack(hostInCallBackEvent);
        if (myConfig != null) {
            Stats.userStop(myConfig.getSid());
        }
	}

	@Override
	public void convertUser(String uid, String sn) {
		// Switching needs a joined channel; in any other state the request is dropped.
		if(currentState != IUserEnter.State.JOINED){
			XLog.debug("GuestIn", "=1=state no Joined");
			return;
		}
		XLog.debug("GuestIn", "=1=state  Joined");
		// Queued before the pull below, so it removes the old currentUid/currentSn before the new
		// pull overwrites them.
		stopPullRemoteVideo();
        if (uid.equals(myUid)) {
        	//观众切主播
        	//start local preview
        	if(!isPreviewing){
        		startPreview();
        	}
    		// Set after startPreview so that later stopPreview calls leave the pushing preview
    		// running.
    		isPushing = true;
        	//startPushing
    		muteLocalStream(false);
        }
        else{
        	//stop local preview 
        	isPushing = false;
        	if(isPreviewing){
        		stopPreview();
        	}
        	//stopPushing
        	muteLocalStream(true);
        	//主播切观众
            pullRemoteVideo(uid, sn);
        }
	}
	@Override
	public void closeSay() {
		muteLocalStream(true);
		if(isPreviewing){
			isPushing = false;
			stopPreview();
		}
		if(isPulling){
			stopPullRemoteVideo();
		}
	}
	
	 /**
	  * Like convertUser, but with no JOINED check and without touching isPushing, so stopPreview
	  * here only takes effect if isPushing is already false. currentUid and currentSn are set in a
	  * task queued after the stop and the pull, so the stop task still removes the previous stream.
	  */
	 @Override
	 public void convertUser2(final String uid, final String sn){
		 stopPullRemoteVideo();
        if (uid.equals(myUid)) {
        	//观众切主播
        	//start local preview
        	if(!isPreviewing){
        		startPreview();
        	}
        	//startPushing
    		muteLocalStream(false);
        }
        else{
        	//stop local preview 
        	if(isPreviewing){
        		stopPreview();
        	}
        	//stopPushing
        	muteLocalStream(true);
        	//主播切观众
        	// A preload of another uid is given up, and the task below removes its stream.
        	final String dropUid = isPreloading && !uid.equals(preUid) ? preUid : null;
        	// preSn is read now because a later preConvertUser could overwrite it before the task
        	// runs.
        	final String dropSn = preSn;
        	// The preloaded render for this uid is already installed, so only the flag is cleared.
        	if(isPreloading && uid.equals(preUid)){
        		isPreloading = false;
        	}
        	else{
        		isPreloading = false;
        		pullRemoteVideo2(uid, sn);
            	
        	}
        	// Nothing was pulled without a worker, so nothing is recorded then.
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
        			if (remoteCallback != null) {
        				remoteCallback.setCurUid(uid);
        			}
        		}
        	});
        }
	 }
	 
	 @Override
	 public void preConvertUser(final String uid, String sn){
		 if (uid.equals(myUid)) {
			//start local preview
    	    	if(!isPreviewing){
    	    		startPreview();
    	    	}
    			//startPushing
				muteLocalStream(false);
		     }
		 else{
			 // currentUid, currentSn and isPulling are not touched, so the stream being watched
			 // stays the current one until convertUser2.
			 isPreloading = true;
			 preUid = uid;
			 preSn = sn;
	    		// This replaces remoteCallback, so frame reads move to the new callback once the
	    		// task runs.
	    		pullRemoteVideo2(uid, sn);
	    		// queued after the pull, so the callback marked is the one the pull installs
	    		LibTaskController.post(new Runnable() {
	    			@Override
	    			public void run() {
	    				if(remoteCallback != null){
	    					remoteCallback.setPreUid(uid);
	    				}
	    			}
	    		});
		 }
	 }
	 
	    /**
	     * Same as pullRemoteVideo but records nothing; convertUser2 records the stream itself in a
	     * later task.
	     */
	    private void pullRemoteVideo2(final String uid, final String sn) {
	        LibTaskController.post(new Runnable() {

	            @Override
	            public void run() {
	                if (mWorker == null) {
	                    Logger.w(TAG, "Warning!  mWorker is null in doRenderRemoteUi~");
	                    return;
	                }
	                // A new callback for each pull; this controller keeps no reference to the
	                // previous one.
	                remoteCallback = new UnityRenderCallback();
	                mHostInEngine.setRemoteVideoExternalRender(uid, sn, remoteCallback);
	            }
	        });
	    }
	    
	    @Override
	    public boolean hasAvailableFrame(){
	    	// False until some pull task has installed a callback.
	    	return remoteCallback == null ? false : remoteCallback.hasAvailableFrame();
	    }
	    
	    @Override
	    public byte[] getBufferAvailable(){
	    	byte[] frame = null;
	    	if(remoteCallback != null){
	    		// Returns the backing array of the consumer buffer, or null when there is no
	    		// callback or buffer; the buffer is kept in pBuf for the recycle call.
	    		pBuf = remoteCallback.getConsumerPixelBuffer();
	    		if(pBuf != null){
	    			frame = pBuf.buffer.array();
	    		}
	    	}
	    	return frame;
	    }
	    
	    @Override
	    public void recycleBufferAvailable(){
	    	if(remoteCallback != null){
	    		// Returns the buffer from the last getBufferAvailable, so call it once after each
	    		// get.
	    		remoteCallback.returnProducerPixelBuffer(pBuf);
	    	}
	    }
	    
	   @Override
       public void startPreview() {
		   // Before scheduling there is no worker, yet isPreviewing is still set, so a later
		   // stopPreview still clears it.
		   if(mWorker != null){
	  		 mWorker.preview(true);
		   }
		   if(localCallback != null){
			   localCallback.setPreview(true);
		   }
		   isPreviewing = true;
		   
	    }
		@Override
		public void stopPreview() {
			// Does nothing while pushing; leave, closeSay and convertUser clear isPushing first.
			if(!isPushing){
				if(mWorker != null){
					mWorker.preview(false);
				}
				if(localCallback != null){
					localCallback.setPreview(false);
				}
				isPreviewing = false;
			}
			
		}

	      public void muteLocalStream(boolean muted) {
	    	// Mutes or unmutes audio and video together; before the engine exists nothing happens.
	    	if(mHostInEngine != null){
	    		mHostInEngine.muteLocalAudioStream(muted);
	    		mHostInEngine.muteLocalVideoStream(muted);
	    	}
	           
	        }
	      
	 @Override
	    public void setRtcCallback(UnityRTCCallback rtcCb) {
	    	this.rtcCallback = rtcCb;
	    }
	
    /**
     * Queued so it runs after a stop posted earlier; it records the stream as current for the next
     * stopPullRemoteVideo.
     */
    public void pullRemoteVideo(final String uid, final String sn) {
        LibTaskController.post(new Runnable() {

            @Override
            public void run() {
                if (mWorker == null) {
                    Logger.w(TAG, "Warning!  mWorker is null in doRenderRemoteUi~");
                    return;
                }
                remoteCallback = new UnityRenderCallback();
                mHostInEngine.setRemoteVideoExternalRender(uid, sn, remoteCallback);
                currentUid = uid;
                currentSn = sn;
                isPulling = true;
            }
        });
    }
    
    public void stopPullRemoteVideo() {
        LibTaskController.post(new Runnable() {

            @Override
            public void run() {
            	// Nothing has been pulled yet, so there is nothing to remove.
            	if(TextUtils.isEmpty(currentSn) && TextUtils.isEmpty(currentUid)){
            		return;
            	}
            	if(remoteCallback != null){
            		// The callback is told which uid is expiring before the engine removes that
            		// stream.
            		remoteCallback.setExpireUid(currentUid);
            	}
            	mHostInEngine.removeRemoteVideo(currentSn, currentUid);
            	isPulling = false;
            }
        });
	}
    
    @Override
    public int getLocalWidth() {
    	// 0 until the local render callback exists, which is after scheduling.
    	return localCallback != null ? localCallback.getWidth() : 0;
    }
    @Override
    public int getLocalHeight() {
    	return localCallback != null ? localCallback.getHeight() : 0;
    }
    
    @Override
    public int getRemoteWidth() {
    	return remoteCallback != null ? remoteCallback.getRemoteWidth() : 0;
    }
    @Override
    public int getRemoteHeight() {
    	return remoteCallback != null ? remoteCallback.getRemoteHeight() : 0;
    }
    
    
    @Override
	public void muteAudioStream(boolean mute) {
		// Unlike muteLocalStream, this leaves video as it is.
		if(mHostInEngine != null){
    		mHostInEngine.muteLocalAudioStream(mute);
    	}
	}
    
    /**
     * Maps uid to sn for each audio pull, so stopPullAllAudios can stop them; a second pull of the
     * same uid keeps the latest sn.
     */
    public Map<String,String> audioStreams = new HashMap<String, String>();
    
    @Override
	public void pullAudioStream(final String uid, final String sn){
    	// The guest's own uid is never pulled as remote audio.
    	if(!myUid.equals(uid)){
    		LibTaskController.run(new Runnable(){

				@Override
				public void run() {
					if(mWorker == null || mHostInEngine == null){
						return;
					}
					// Recorded only once the engine exists, so the map lists only streams that
					// were requested from the engine.
					audioStreams.put(uid, sn);
					// audio only: the video frames are dropped
					mHostInEngine.setRemoteVideoExternalRender(uid, sn, new QHExternalRenderCallback() {
						
						@Override
						public void queueInputBuffer(int index, String streamUid, int width, int height,
								int size) {
							
						}
						
						@Override
						public int dequeueInputBuffer(int width, int height, int format) {
							
							// No buffer index is offered, so no frame data is ever copied.
							return -1;
						}

						@Override
						public ByteBuffer getInputBuffer(int index) {
							
							return null;
						}
					});
				}    			
    		});
    	}
    }
    
    @Override
	public void stopPullAudioStream(final String uid, final String sn){
    	if(!myUid.equals(uid)){
    		LibTaskController.run(new Runnable(){

				@Override
				public void run() {
					if(mHostInEngine == null)
						return;
					// The audio pull is removed through the video call that created it; the map
					// entry stays until stopPullAllAudios clears the map.
					mHostInEngine.removeRemoteVideo(sn, uid);
				}
    			
    		});
    	}
    }
    
    @Override
	public void stopPullAllAudios(){
		Iterator<Map.Entry<String, String>> entries = audioStreams.entrySet().iterator();
		while (entries.hasNext()){
			Map.Entry<String, String> entry = entries.next();
			stopPullAudioStream(entry.getKey(),entry.getValue());
		}
		audioStreams.clear();
		// Also mutes the guest's own audio and video.
		muteLocalStream(true);
	}
    
    private void doConfigEngine(int clientRole) {
        // Always profile index 6, so the table needs at least seven entries.
        int prefIndex = 6;
        if (prefIndex > HostInConstant.VIDEO_PROFILES.length - 1) {
            prefIndex = 6;
        }
        int vProfile = HostInConstant.VIDEO_PROFILES[prefIndex];

        if (mWorker != null) {
            // Before initWorker this does nothing, so the callback calls initWorker first.
            mWorker.configEngine(clientRole, vProfile);
        }
    }
    
    private void initWorker() {
        // An existing worker is reused and only reconfigured.
        if (mWorker == null) {
            mWorker = new WorkerThread(this.mUserVideoCapture);
        }
        mWorker.setUseExternalRender(true);

        // The worker is started only if it is not ready, then waitForReady is called before
        // returning, so the callback can read the engine on the next lines.
        if (!mWorker.isReady()) {
            mWorker.start();
            mWorker.waitForReady();
        }
    }
    /**
     * Continues init once scheduling answers. Success needs errno 0 and a non-empty sn; both
     * failure paths report onJoinError.
     */
    private QHLiveCloudPrepareCallBack mPrepareCallBack = new QHLiveCloudPrepareCallBack() {
		@Override
		public void scheduleCallback(int errno, String sn, String data) {
			if(errno == 0){
				if (!TextUtils.isEmpty(sn)){
					// If leave already ran, a successful schedule does not start a worker.
					if(currentState != IUserEnter.State.LEAVED){
						currentState = IUserEnter.State.CREATEED;
						//完成调度
						mMyHostInSn = sn;
						initWorker();
						// Role 8 is passed through to the worker's configEngine.
						doConfigEngine(8);
						mHostInEngine = mWorker.getHostInEngine();
						// Registered before joining so the join success reaches
						// hostInCallBackEvent.
						HostInCallback.getInstance().addCallBack(hostInCallBackEvent);
						localCallback = new UnityLocalDataCallback();
						// The local render is set before joining so frames have a destination from
						// the start.
						mHostInEngine.setLocalVideoExternalRender(localCallback);
						
				        UnityRenderCallback.setup();
				        
							joinChannel();
					}
				}else{
					Logger.e(TAG,"dev, schedule failed! sn is NULL!");
					if(rtcCallback != null)
		        		rtcCallback.onJoinError("guest sn is null");
				}
			}else{
				
				if(rtcCallback != null)
	        		rtcCallback.onJoinError("errCode:" + errno + " reasoon:" + data );
		        Logger.e(TAG,"dev, schedule failed!  reason: " + data);
			}
			
		}
		
	};
	
	private String mMyHostInSn;
	
	private LiveCloudConfig getConfigForGuest(){
        LiveCloudConfig config = new LiveCloudConfig();
        //根据自己的渠道号修改
        config.setCid("YOUR_CHANNEL_ID");
        // Reads myUid, so it must be set before this method runs.
        config.setUid(String.valueOf(myUid));
        config.setVer("v2.0");
        config.setBid("YOUR_BUSINESS_ID");
        // MD5 of the current milliseconds followed by a random int, so each init gets a new
        // session id.
        String sid = MD5.encryptMD5(System.currentTimeMillis()  + String.valueOf(new Random().nextInt()));
        config.setSid(sid);
        //获取手机的唯一标识，属于个人隐私。
        config.setMid(DeviceIDUtils.getIMEI2(BasicConfig.getInstance().getContext()));
        config.setNet(NetUtil.getNetworkTypeName(BasicConfig.getInstance().getContext()));
        config.setSn("");
        //时间戳
        String timeStr = (System.currentTimeMillis() / 1000) +"";
        config.setSign(mSign);
        config.setTs(timeStr);

		return config;
	}
	
    private static final String TAG = "LiveCloudHostIn";

    private HostInCallBackEvent hostInCallBackEvent = new HostInCallBackEvent() {

        @Override
        public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
            // Ignored after leave, so the state cannot go from LEAVED back to JOINED.
            if (currentState != IUserEnter.State.LEAVED) {
                currentState = IUserEnter.State.JOINED;
                // A guest joins muted and sends nothing until convertUser or preConvertUser
                // unmutes it.
                muteLocalStream(true);
                LibTaskController.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the task because leave may have cleared the worker
                        // before it runs.
                        if (mWorker != null) {
                            mWorker.getHostInEngine().setEnableSpeakerphone(true);
                            mWorker.getHostInEngine().setPreferHeadset(true);
                        }
                    }
                });

                if (rtcCallback != null) {
                    rtcCallback.onJoinSuccess(mMyHostInSn);
                }
            }
        }

        @Override
        public void onError(int err) {
            // Any SDK error reaches the caller as a join error, even after joining.
            if (rtcCallback != null) {
                rtcCallback.onJoinError("err=" + err);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {
            System.out.printf("ddddddd");
        }

        @Override
        public void onUserJoined(String uid, int elapsed) {
            System.out.printf("ddddddd");
        }

        @Override
        public void onUserOffline(String uid, int reason) {
            XLog.debug("GuestIn", "userOffline uid:" + uid + " reason:" + reason);
            // Reported as error info; the pull for that uid is left as it is.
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
        public void onLeaveChannel(QHLiveCloudEngineEventHandler.RtcStats stats) {
        }
    };
}
