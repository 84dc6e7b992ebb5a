/*
 * Replies are told apart by the foreignerSDKApiBack( prefix and stored decoded, in order, in the
 * static replies list that the tests and Start read.
 */
package com.calratra.meiao;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONTokener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps every reply that the shell sends to the page (Robolectric's own WebView keeps only the last script). */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView
{
	private static final String CALL = "foreignerSDKApiBack(";
	public static final List<String> replies = new CopyOnWriteArrayList<>();

	@Implementation
	@Override
	protected void evaluateJavascript(String script, ValueCallback<String> callback)
	{
		// super keeps Robolectric's record of the last script, which StartTest also checks.
		super.evaluateJavascript(script, callback);
		if (script.startsWith(CALL))
		{
			try
			{
				// Drops the prefix and the last character, then parses the rest as one JSON value:
				// foreignerSDKApiBack("a") stores a.
				replies.add((String) new JSONTokener(script.substring(CALL.length(), script.length() - 1)).nextValue());
			}
			catch (JSONException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}
