package com.qihoo.gameunionforsdk;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public class DeviceUtils {

	/** The MD5 (lower-case hex) of the device's Android id. */
	public static String getAndroidDeviceMd5(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
