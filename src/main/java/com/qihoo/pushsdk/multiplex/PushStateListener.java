package com.qihoo.pushsdk.multiplex;

public interface PushStateListener {

	/*
	 * 等待期内没有被其他 push service 关闭，当前 service 应该启动
	 */
	public void onStarted();

	/*
	 * 检测出错或已有更早启动的 push service，当前 service 应该退出
	 */
	public void onStopped();
	
}
