/*
 * Gives static access to the WebView that MGActivity.onCreate stores here; every method needs that
 * to have run first.
 */
package com.z11.mobile.framework;

import android.webkit.WebView;

/** Reload and history of the shell's page. */
public class MGWebViewManager
{
	static WebView webView;

	public static void reload()
	{
		webView.reload();
	}

	public static boolean canGoBack()
	{
		return webView.canGoBack();
	}

	public static void goBack()
	{
		webView.goBack();
	}
}
