package com.qihoo.gameunionforsdk;

import android.content.Context;
import android.provider.Settings;

import com.qihoo.gamecenter.sdk.common.k.n;

public class DeviceUtils {

	/** The MD5 (lower-case hex) of the device's Android id. */
	public static String getAndroidDeviceMd5(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return n.a(String.valueOf(androidId));
	}
}
