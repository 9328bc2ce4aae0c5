package com.qihoo.gameunionforsdk;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.k.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.ChannelUtil;

public class DeviceUtils {

	/** The MD5 (lower-case hex) of the device's Android id. */
	public static String getAndroidDeviceMd5(Context context) {
		return Md5Util.md5(String.valueOf(ChannelUtil.getUid(context)));
	}
}
