/*
 * A full-screen activity that shows one web page. It reads the URL and two cookie strings from the
 * launching Intent, stores them along with a device-derived cookie for that URL, configures the
 * WebView, and loads the page. A JavaScriptInject object is exposed to the page under the name
 * mWebView only while bridgeFor accepts the URL, and the WebView client re-runs that check for
 * each navigation passed to shouldOverrideUrlLoading. Back presses step through the WebView
 * history before finishing, and the WebView is paused, resumed and destroyed along with the
 * activity. onCreate also posts a usage report on a background thread and only logs the reply.
 */
package com.qihoo.gameunionforsdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.qihoo.gameunionforsdk.hostapi.HostApiProxy;
import com.qihoo.gameunionforsdk.hostapi.IGameUnionPluginWebView;
import com.qihoo.safewebview.SafeWebChromeClient;
import com.qihoo.safewebview.SafeWebView;
import com.qihoo.safewebview.SafeWebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint({ "HandlerLeak", "JavascriptInterface" })
public class SimpleWebView extends Activity {
	// Set from the OPEN_URL extra in onCreate; stays null when the Intent has no extras.
	protected String mUrl;

	private WebView mWebView;

	private JavaScriptInject mJavaScriptInject;

	private static final String TAG = "SimpleWebView";

	// A host-supplied wrapper around mWebView. Its view, not the WebView itself, becomes the
	// activity's content, and it also supplies the close button.
	private IGameUnionPluginWebView mContent;

	public static final String OPEN_URL = "open_url";

	public static final String WEB_TITLE = "web_title";

	// COOKIE_Q and COOKIE_T carry whole cookie strings such as name=value, to which fillCookie
	// appends a fixed path and domain.
	public static final String COOKIE_Q = "cookie_q";

	public static final String COOKIE_T = "cookie_t";

	// Calls a public no-argument WebView method by name through reflection. A missing method, or
	// an exception thrown inside it, is only logged, so lifecycle callbacks carry on.
	private void callHiddenWebViewMethod(String name) {
		if (mWebView != null) {
			Method method;
			try {
				method = WebView.class.getMethod(name);
				method.invoke(mWebView);
			} catch (NoSuchMethodException e) {
				Log.i("No such method: " + name, e.toString());
			} catch (IllegalAccessException e) {
				Log.i("Illegal Access: " + name, e.toString());
			} catch (InvocationTargetException e) {
				Log.d("Invocation Target Exception: " + name, e.toString());
			}
		}
	}

	// createInstance runs first so that a CookieSyncManager exists, as older WebView versions need
	// before CookieManager is used; every cookie in the process-wide store is then removed.
	public static void clearCookie(Context mContext) {
		CookieSyncManager.createInstance(mContext.getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	// Must run before initView, which dereferences mWebView.
	private View createContentView(Context context) {
		mWebView = new SafeWebView(context);
		mContent = HostApiProxy.getInstance().createGameUnionPluginWebView(this,
				mWebView);
		return mContent.getView();
	}

	// Nothing is written without a URL. The q and t cookies get path / and the fixed parent
	// domain, so subdomains see them; __m2 gets only path /, so it belongs to the URL's own host.
	private void fillCookie(Context mContext, String q, String t, String url) {
		if (!TextUtils.isEmpty(url)) {
			CookieSyncManager.createInstance(this.getApplicationContext());
			CookieManager cookieManager = CookieManager.getInstance();

			if (q != null)
				cookieManager.setCookie(url, q + "; path=/; domain=.gameunion.example");
			if (t != null)
				cookieManager.setCookie(url, t + "; path=/; domain=.gameunion.example");
			String cookie = "__m2="
					+ DeviceUtils.getAndroidDeviceMd5(mContext) + ";path=/";
			cookieManager.setCookie(url, cookie);
			// Forces the cookies to storage now rather than on the sync manager's timer, so the
			// loadUrl that follows in onCreate can send them.
			CookieSyncManager.getInstance().sync(); // To get instant sync
		}
	}

	private void finishAct() {
		finish();
	}

	// Must run after createContentView and before the first loadUrl. It enables JavaScript, tags
	// the user agent, and installs the clients and the bridge for mUrl.
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The default user agent gains the suffix ",transfer", so every request from this WebView
		// carries it.
		mWebView.getSettings().setUserAgentString(
				mWebView.getSettings().getUserAgentString() + ","
						+ "transfer");
		mWebView.setWebViewClient(new CompensateWebViewClient());
		JavaScriptInject.OnClickFinish onClickFinish = new JavaScriptInject.OnClickFinish() {
			@Override
			public void onClishFinish() {
				finishAct();
			}
		};
		// Created before bridgeFor so there is an object to attach; its finish callback closes
		// this activity.
		mJavaScriptInject = new JavaScriptInject(this, onClickFinish,
				mWebView);

		bridgeFor(mUrl);
		SafeWebChromeClient webChromeClient = new SafeWebChromeClient() {

			@Deprecated
			public void onConsoleMessage(String message,
					int lineNumber, String sourceID) {
				super.onConsoleMessage(message, lineNumber,
						sourceID);
			}

			@TargetApi(Build.VERSION_CODES.FROYO)
			public boolean onConsoleMessage(ConsoleMessage cmsg) {
				return super.onConsoleMessage(cmsg);
			}

			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				Log.d(TAG, "onJsAlert url = " + url);
				return super.onJsAlert(view, url, message, result);
			}

			public void onProgressChanged(WebView view,
					int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

		};
		mWebView.setWebChromeClient(webChromeClient);
	}

	// The bridge is only for the game union's own pages over https, and only from API 17, where a page
	// sees no more than the annotated methods. It changes with the next page that loads.
	private void bridgeFor(String url) {
		// A null URL is parsed as an empty string, which has no scheme, so the interface is
		// removed.
		Uri uri = Uri.parse(url == null ? "" : url);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && "https".equals(uri.getScheme())
				&& uri.getHost() != null && uri.getHost().endsWith(".gameunion.example")) {
			mWebView.addJavascriptInterface(mJavaScriptInject, "mWebView");
		} else {
			mWebView.removeJavascriptInterface("mWebView");
		}
	}

	public void copyCode(final String text) {
	}

	protected void loadUrlWithNet() {
	}

	// Navigates back one page when the WebView has history; otherwise it closes the activity.
	public void onBack() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			// After going back, runs the page's onBackPressed when that name refers to a function.
			mWebView.loadUrl("javascript:if(onBackPressed && onBackPressed instanceof Function) onBackPressed();");
		} else {
			finishAct();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createContentView(this));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mUrl = extras.getString(OPEN_URL);
			// Cookies are filled before the loadUrl below, so the first request can already carry
			// them.
			fillCookie(this, extras.getString(COOKIE_Q),
					extras.getString(COOKIE_T), mUrl);
		}
		initView();
		mWebView.loadUrl(mUrl);

		(new Thread(new Runnable() {
			@Override
			public void run() {
				// The report is sent on a new thread so the main thread is not held up, and its
				// reply is only logged.
				Context context = getApplicationContext();
				String res = HostApiProxy
						.getInstance()
						.httpPost(context, DoPoint.getUrl(),
								DoPoint.checkDAUParam(context));
				HostApiProxy.getInstance().logD(TAG, "dopoint res: ", res);
			}
		})).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loading about:blank first stops the current page before destroy releases the WebView.
		mWebView.loadUrl("about:blank");
		mWebView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, even when onBack closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the WebView while the activity is in the background; onResume below resumes it
		// the same way.
		callHiddenWebViewMethod("onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		callHiddenWebViewMethod("onResume");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// mContent is set in onCreate. The close view's listener is set again on every focus
		// change, and it finishes the activity.
		if (mContent != null) {
			mContent.onContainerWindowFocusChangedControl(hasFocus);
			mContent.getCloseView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	// Uses the same API split as JavaScriptInject.setClipBoard, but here an exception reaches the
	// caller.
	@SuppressLint("NewApi")
	public void setClipBoard(String content) {
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cmb = (ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText("label", content));
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(content);
		}
	}

	// Logs page events and keeps the bridge matched to the URL being navigated to.
	private class CompensateWebViewClient extends SafeWebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "CompensateWebViewClient onPageFinished");
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "CompensateWebViewClient onPageStarted url = " + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.d(TAG, "CompensateWebViewClient onReceivedError");
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Each load error also clears the WebView's cache, including files on disk.
			mWebView.clearCache(true);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String url) {
			// Re-checks the bridge against the URL about to load before the default handling
			// decides on the navigation.
			bridgeFor(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
