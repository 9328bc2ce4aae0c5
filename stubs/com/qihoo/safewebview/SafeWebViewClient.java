/*
 * Stand-in for the web view library's WebViewClient (the library is on no registry): the
 * platform WebViewClient itself.
 */
package com.qihoo.safewebview;

import android.webkit.WebViewClient;

public class SafeWebViewClient extends WebViewClient {
}
