/*
 * Opens installed apps at particular screens. Each game-union start method asks the package
 * manager for the target package's launch Intent and returns silently when there is none. It then
 * adds extras naming the caller (from), a request type, a screen index constant, and that screen's
 * ids or URL, plus FLAG_ACTIVITY_NEW_TASK so any Context can start it. startWebView instead opens
 * this app's SimpleWebView with fixed extras, and startWeishi launches another fixed package.
 */
package com.qihoo.gameunionforsdk;

import android.content.Context;
import android.content.Intent;

public class ZSJumpUtil {
	/**
	 * Values placed in the START_ACTIVITY_INDEX extra, one per start method: list 53, detail 49,
	 * web 54, index 52.
	 */
	public static final int APP_STORE_INTENT_START_LIBAO_LIST_INDEX = 53;
	public static final int APP_STORE_INTENT_START_LIBAO_DETAIL_INDEX = 49;
	public static final int APP_STORE_INTENT_START_LIBAO_WEB_INDEX = 54;

	public static final int APP_STORE_INTENT_START_LIBAO_INDEX_INDEX = 52;

	/**
	 * Extra names set by every game-union start method; the target reads these string values, not
	 * the Java constant names.
	 */
	private static final String START_ACTIVITY_FROM_OUTSIDE_FROM = "from_out_side";

	private static final String START_ACTIVITY_SOURCE_STYPE_TYPE = "from_out_side_start_type";

	private static final String START_ACTIVITY_INDEX = "start_activity_index";

	public static final String KEY_SOFT_ID = "key_soft_id";

	public static final String KEY_APK_ID = "key_apk_id";

	public static final String KEY_GIFT_ID = "key_gift_id";

	public static final String KEY_TITLE = "key_web_title";

	public static final String KEY_URL = "key_web_url";

	private static final String APPSTORE_PKGNAME = "com.qihoo.appstore";

	public static void startGameUnionDetail(Context mContext, String id,
			String reqType, String from) {
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, and this method then does nothing.
		Intent launchIntent = mContext.getPackageManager()
				.getLaunchIntentForPackage(APPSTORE_PKGNAME);
		if (launchIntent == null) {
			return;
		}
		launchIntent.putExtra(START_ACTIVITY_FROM_OUTSIDE_FROM, from);
		// Here reqType is a String, so the target gets a String extra under the key that the other
		// methods fill with an int.
		launchIntent.putExtra(START_ACTIVITY_SOURCE_STYPE_TYPE, reqType);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.putExtra(KEY_GIFT_ID, id);
		launchIntent.putExtra(START_ACTIVITY_INDEX,
				APP_STORE_INTENT_START_LIBAO_DETAIL_INDEX);
		mContext.startActivity(launchIntent);
	}

	public static void startGameUnionIndex(Context mContext, int reqType,
			String from) {
		Intent launchIntent = mContext.getPackageManager()
				.getLaunchIntentForPackage(APPSTORE_PKGNAME);
		if (launchIntent == null) {
			return;
		}
		launchIntent.putExtra(START_ACTIVITY_FROM_OUTSIDE_FROM, from);
		launchIntent.putExtra(START_ACTIVITY_SOURCE_STYPE_TYPE, reqType);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.putExtra(START_ACTIVITY_INDEX,
				APP_STORE_INTENT_START_LIBAO_INDEX_INDEX);
		mContext.startActivity(launchIntent);
	}

	public static void startGameUnionList(Context mContext, int reqType,
			String softId, String apkId, String from, boolean newTask) {
		Intent launchIntent = mContext.getPackageManager()
				.getLaunchIntentForPackage(APPSTORE_PKGNAME);
		if (launchIntent == null) {
			return;
		}
		launchIntent.putExtra(START_ACTIVITY_FROM_OUTSIDE_FROM, from);
		launchIntent.putExtra(START_ACTIVITY_SOURCE_STYPE_TYPE, reqType);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// softId and apkId may be null; putExtra stores null values under their keys as given.
		launchIntent.putExtra(KEY_SOFT_ID, softId);
		launchIntent.putExtra(KEY_APK_ID, apkId);
		launchIntent.putExtra(START_ACTIVITY_INDEX,
				APP_STORE_INTENT_START_LIBAO_LIST_INDEX);
		mContext.startActivity(launchIntent);
	}

	public static void startGameUnionWeb(Context mContext, int reqType,
			String title, String url, String from) {
		Intent launchIntent = mContext.getPackageManager()
				.getLaunchIntentForPackage(APPSTORE_PKGNAME);
		if (launchIntent == null) {
			return;
		}
		launchIntent.putExtra(START_ACTIVITY_FROM_OUTSIDE_FROM, from);
		launchIntent.putExtra(START_ACTIVITY_SOURCE_STYPE_TYPE, reqType);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.putExtra(KEY_TITLE, title);
		launchIntent.putExtra(KEY_URL, url);
		launchIntent.putExtra(START_ACTIVITY_INDEX,
				APP_STORE_INTENT_START_LIBAO_WEB_INDEX);
		mContext.startActivity(launchIntent);
	}

	public static void startWebView(Context mContext) {
		// The explicit component needs no install check, but no NEW_TASK flag is added, so
		// mContext should be an Activity.
		Intent intent = new Intent(mContext, SimpleWebView.class);
		intent.putExtra(SimpleWebView.OPEN_URL, "http://www.baidu.com/");
		intent.putExtra(SimpleWebView.WEB_TITLE, "百度");
		intent.putExtra(SimpleWebView.COOKIE_Q, "q");
		intent.putExtra(SimpleWebView.COOKIE_T, "t");
		mContext.startActivity(intent);
	}

	public static void startWeishi(Context mContext) {
		// Passes two fixed int extras and adds no NEW_TASK flag, so the same Activity-context rule
		// as startWebView applies.
		Intent launchIntent = mContext.getPackageManager()
				.getLaunchIntentForPackage("com.qihoo360.mobilesafe");
		if (launchIntent == null) {
			return;
		}
		launchIntent.putExtra("itextra_key_from", 2000);
		launchIntent.putExtra("from", 0);
		mContext.startActivity(launchIntent);
	}
}
