/*
 * Hosts a page in a WebView and links the two both ways. The page's MGBridge.call posts its string
 * to foreignerSDKApiCall on the UI thread, and foreignerSDKApiBack quotes a reply into a call of
 * the page's own foreignerSDKApiBack function. onCreate also publishes the WebView to
 * MGWebViewManager and reports soft-keyboard height changes through onHeightChanged.
 */
package com.z11.mobile.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The web-page shell: shows the start page in a WebView, hands the page's commands to
 * foreignerSDKApiCall on the UI thread and sends replies back to the page's script.
 */
public class MGActivity extends Activity
{
	protected Context context;
	private WebView webView;
	private int fullHeight = 0;
	private int keyboardHeight = 0;

	/** The page calls MGBridge.call(command). */
	public class Bridge
	{
		@JavascriptInterface
		public void call(final String api)
		{
			// JavascriptInterface methods run on a WebView background thread, so the command is
			// moved to the UI thread before it is handled.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					foreignerSDKApiCall(api);
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new Bridge(), "MGBridge");
		MGWebViewManager.webView = webView;
		setContentView(webView);
		final View content = findViewById(android.R.id.content);
		//the window is resized for the soft keyboard: its height is what the content lost
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			public void onGlobalLayout()
			{
				// The largest content height seen so far counts as keyboard-free. For example,
				// 1920 full and 1200 now gives 720, and returning to 1920 gives 0.
				fullHeight = Math.max(fullHeight, content.getHeight());
				int height = fullHeight - content.getHeight();
				// Global layout fires on many unrelated passes, so only real changes are passed
				// on.
				if (height != keyboardHeight)
				{
					keyboardHeight = height;
					onHeightChanged(height);
				}
			}
		});
		webView.loadUrl("file:///android_asset/index.html");
	}

	/**
	 * An empty hook; the bridge calls it for every page command.
	 */
	public void foreignerSDKApiCall(String api)
	{
	}

	public void foreignerSDKApiBack(String reply)
	{
		// JSONObject.quote escapes quotes, backslashes and line breaks, so any reply becomes one
		// valid script string literal.
		final String script = "foreignerSDKApiBack(" + JSONObject.quote(reply) + ")";
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				webView.evaluateJavascript(script, null);
			}
		});
	}

	public void onHeightChanged(int height)
	{
	}

	public void exitApplication()
	{
		finish();
	}
}
