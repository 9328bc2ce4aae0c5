/*
 * Supplies the game union pages with three things from the host. The first is a container that
 * lays a close view over a plugin web view. The second is a form POST over HttpURLConnection that
 * returns the body, or null on failure. The third is debug logging through LogUtil, which httpPost
 * also uses to log its failures. Callers share the one instance that getInstance returns.
 */
package com.qihoo.gameunionforsdk.hostapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ChannelUtil;
import com.qihoo.gamecenter.sdk.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What the game union pages take from the host: the plugin web view's container, HTTP and the log.
 */
public class HostApiProxy {

	private static final String TAG = "HostApiProxy";

	private static final HostApiProxy sInstance = new HostApiProxy();

	public static HostApiProxy getInstance() {
		return sInstance;
	}

	/** A container with the web view filling it and a close view at its top right. */
	public IGameUnionPluginWebView createGameUnionPluginWebView(Activity activity, final WebView webView) {
		final FrameLayout container = new FrameLayout(activity);
		container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final TextView close = new TextView(activity);
		close.setText("关闭");
		close.setTextColor(Color.WHITE);
		close.setBackgroundColor(0x99000000);
		int padding = ChannelUtil.dipToPx(activity, 8);
		close.setPadding(padding, padding, padding, padding);
		// The close view is added after the web view so it is drawn on top of it, pinned to the
		// top right with 8 dp of padding on every side.
		container.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		return new IGameUnionPluginWebView() {
			@Override
			public View getView() {
				return container;
			}

			@Override
			public View getCloseView() {
				return close;
			}

			@Override
			public void onContainerWindowFocusChangedControl(boolean hasFocus) {
				if (hasFocus) {
					webView.requestFocus();
				}
			}
		};
	}

	/** Posts the form parameters to the URL; the response body, or null when the post fails. */
	public String httpPost(Context context, String url, String params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read are each limited to 10 s, so a stalled connect or read ends in an
			// exception and a null result.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			// getInputStream throws for an HTTP error status, so such responses also give null
			// rather than a body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// The body is read in 1 KiB chunks until -1 and decoded as UTF-8 only once at the end,
			// so a multi-byte character split across two chunks stays intact.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			logD(TAG, "httpPost failed: ", e);
			return null;
		} finally {
			// The connection is released whether the post succeeded or failed.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public void logD(String tag, Object... msgs) {
		LogUtil.debug(tag, msgs);
	}
}
