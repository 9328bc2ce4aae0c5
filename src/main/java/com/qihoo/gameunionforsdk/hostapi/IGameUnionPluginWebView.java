package com.qihoo.gameunionforsdk.hostapi;

import android.view.View;

/**
 * The plugin web view's container: its view holds the web view and a close view.
 */
public interface IGameUnionPluginWebView {

	View getView();

	View getCloseView();

	void onContainerWindowFocusChangedControl(boolean hasFocus);
}
