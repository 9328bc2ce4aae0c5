/*
 * Stand-in for the web view library's WebChromeClient (the library is on no registry): the
 * platform WebChromeClient itself.
 */
package com.qihoo.safewebview;

import android.webkit.WebChromeClient;

public class SafeWebChromeClient extends WebChromeClient {
}
