/*
 * Opens a URL by starting SimpleWebView with the URL in its OPEN_URL extra.
 */
package com.qihoo.gameunionforsdk;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the game union's pages.
 */
public class TransferEngine {

	public static void JumpToSimpleWebView(Context context, String url) {
		Intent intent = new Intent(context, SimpleWebView.class);
		intent.putExtra(SimpleWebView.OPEN_URL, url);
		context.startActivity(intent);
	}
}
