package com.qihoo.gameunionforsdk;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.k.n;
import com.qihoo.gamecenter.sdk.common.util.ChannelUtil;

public class DeviceUtils {

	/** The MD5 (lower-case hex) of the device's Android id. */
	public static String getAndroidDeviceMd5(Context context) {
		return n.a(String.valueOf(ChannelUtil.getUid(context)));
	}
}
