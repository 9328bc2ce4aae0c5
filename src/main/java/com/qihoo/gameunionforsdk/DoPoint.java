package com.qihoo.gameunionforsdk;

import android.content.Context;
import android.net.Uri;

/**
 * The daily-active point that the game union page posts when it opens.
 */
public class DoPoint {

	/** The point's address: the system property "gameunion.dopoint.url", else the placeholder. */
	public static String getUrl() {
		return System.getProperty("gameunion.dopoint.url", "http://dopoint.gameunion.example/");
	}

	/** The point's form parameters: the device md5 and the game's package. */
	public static String checkDAUParam(Context context) {
		return "m2=" + DeviceUtils.getAndroidDeviceMd5(context) + "&pkg=" + Uri.encode(context.getPackageName());
	}
}
