package com.qihoo.pushsdk.multiplex;

public interface MultiplexPushStateListener {

	/*
	 * 等待期内没有被其他 push service 关闭，当前 service 应该启动
	 */
	public void start();

	/*
	 * 检测出错或已有更早启动的 push service，当前 service 应该退出
	 */
	public void stop();
	
}
