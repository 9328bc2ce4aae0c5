/*
 * Stand-in for the web view library's hardened web view (the library is on no registry): the
 * platform WebView itself.
 */
package com.qihoo.safewebview;

import android.content.Context;
import android.webkit.WebView;

public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
    }
}
