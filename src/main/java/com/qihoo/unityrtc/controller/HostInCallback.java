/*
 * Holds one process-wide engine event handler and fans each engine event out to the listeners
 * registered with addCallBack, in the order they were added. GuestInController registers after
 * scheduling succeeds and removes itself in leave. Every event except onWarning is forwarded, and
 * all except onConnectionLost are logged first.
 */
package com.qihoo.unityrtc.controller;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.tools.Logger;

import java.util.ArrayList;
import java.util.List;

public class HostInCallback extends QHLiveCloudEngineEventHandler {
	/**
	 * Listeners in registration order, which is the order of dispatch; it holds no null and no
	 * duplicates.
	 */
	private List<HostInCallBackEvent> allCallBack = new ArrayList<HostInCallBackEvent>();
	
	/**
	 * The holder class is loaded on the first call, so the instance is created then and only once.
	 */
	public static HostInCallback getInstance(){  
	    return HostInCallbackHolder.instance;
	}  
	
	private static class HostInCallbackHolder{
		private static HostInCallback instance = new HostInCallback();
	}  
	
	public void addCallBack(HostInCallBackEvent callBack) {
		// Null and already-registered listeners are ignored, so one listener is never called twice
		// for one event.
		if (callBack != null && !allCallBack.contains(callBack)) {
			allCallBack.add(callBack);
		}
	}

	public void removeCallBack(HostInCallBackEvent callBack) {
		if (callBack != null) {
			// Removing a listener that is not registered leaves the list unchanged.
			allCallBack.remove(callBack);
		}
	}

    /**
     * 加入频道成功
     *
     * @param channel 频道名称
     * @param uid     用户ID
     * @param elapsed 耗时（毫秒）
     */
	@Override
	public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: dev, onJoinChannelSuccess " + channel +" "+ uid +" "+elapsed + " " + elapsed);
        
		for (int i = 0; i < allCallBack.size(); i++) {
			HostInCallBackEvent event = allCallBack.get(i);
			event.onJoinChannelSuccess(channel, uid, elapsed);
		}
	}

    /**
     * 远端用户或主播的首帧画面已经解码。
     *
     * @param uid     远端用户/主播ID。
     * @param width   视频流宽（像素）。
     * @param height  视频流高（像素）。
     * @param elapsed 耗时（毫秒）。
     */
	@Override
	public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: dev, onFirstRemoteVideoDecoded, uid: " + uid);

		for (int i = 0; i < allCallBack.size(); i++) {
			HostInCallBackEvent event = allCallBack.get(i);
			event.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
		}
	}

    /**
     * 远端用户或主播退出频道。
     *
     * @param uid    远端用户／主播 ID。
     * @param reason 离开原因。
     */
	@Override
	public void onUserOffline(String uid, int reason) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: dev, onUserOffline, uid: " + uid +",reason: "+reason);

        for (int i = 0; i < allCallBack.size(); i++) {
            HostInCallBackEvent event = allCallBack.get(i);
            event.onUserOffline(uid, reason);
        }
	}

    /**
     * 远端用户或主播加入当前频道。
     *
     * @param uid     用户ID。
     * @param elapsed 耗时（毫秒）。
     */
	@Override
	public void onUserJoined(String uid, int elapsed) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: dev, onUserJoined, uid: " + uid +",elapsed: "+elapsed);

		for (int i = 0; i < allCallBack.size(); i++) {
			HostInCallBackEvent event = allCallBack.get(i);
			event.onUserJoined(uid, elapsed);
		}
	}

    /**
     * 用户离开频道。
     *
     * @param stats 通话相关的统计信息
     */
	@Override
	public void onLeaveChannel(RtcStats stats) {
        Logger.d("LiveCloudHostIn", "LiveCloudHostIn: dev, onLeaveChannel, RtcStats: " + stats.toString());

		for (int i = 0; i < allCallBack.size(); i++) {
			HostInCallBackEvent event = allCallBack.get(i);
			event.onLeaveChannel(stats);
		}
	}

    /**
     * SDK内部错误。
     *
     * @param err 错误代码
     */
	@Override
	public void onError(int err) {
        Logger.e("LiveCloudHostIn", "LiveCloudHostIn: onError, err: " + err);

		for (int i = 0; i < allCallBack.size(); i++) {
			HostInCallBackEvent event = allCallBack.get(i);
			event.onError(err);
		}
	}

    /**
     * SDK警告。
     *
     * @param warn 警告代码
     */
	@Override
	public void onWarning(int warn) {
        // Warnings are only logged and never reach the listeners.
        Logger.w("LiveCloudHostIn", "LiveCloudHostIn: onWarning: warn: " + warn);
	}

	@Override
	public void onConnectionLost() {
		// Forwarded without logging, unlike the other events.
		for (int i = 0; i < allCallBack.size(); i++) {
			HostInCallBackEvent event = allCallBack.get(i);
			event.onConnectionLost();
		}
	}
}
