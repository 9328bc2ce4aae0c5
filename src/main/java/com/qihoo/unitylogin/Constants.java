package com.qihoo.unitylogin;

public class Constants {
	
	/**
	 * WeChat app ID passed to WXAPIFactory when UnityLoginImp and WXEntryActivity build their APIs.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";//微信APPID
}
