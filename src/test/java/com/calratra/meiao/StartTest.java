/*
 * Checks the page launch and the bridge round trip. Commands are answered through
 * foreignerSDKApiBack, an empty command reloads the page, and a shorter content view lifts the map
 * layer.
 */
package com.calratra.meiao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startLoadsThePageAndAnswersItsCommands() throws Exception
	{
		MainActivity activity = AppHost.launch().get();
		WebView page = AppHost.page(activity);
		assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
		File dir = folder.newFolder("fonts");
		// 2048 bytes in one file give 2048 / 1024 = 2.00 KB, shown with two decimals.
		Files.write(new File(dir, "a.ttf").toPath(), new byte[2048]);
		AppHost.send(activity, "Get Dir Size:" + dir);
		assertEquals(Collections.singletonList("Get Dir Size Rec:2.00KB"), RecordingWebView.replies);
		// The raw script passes the reply as a JSON string literal, which RecordingWebView stores
		// decoded.
		assertEquals("foreignerSDKApiBack(\"Get Dir Size Rec:2.00KB\")", shadowOf(page).getLastEvaluatedJavascript());
	}

	@Test
	public void emptyCommandReloadsThePage() throws Exception
	{
		MainActivity activity = AppHost.launch().get();
		AppHost.send(activity, "");
		assertEquals(1, shadowOf(AppHost.page(activity)).getReloadInvocations());
	}

	@Test
	public void keyboardHeightMovesTheMapLayerUp() throws Exception
	{
		MainActivity activity = AppHost.launch().get();
		AppHost.send(activity, "Init BaiduMap");
		View content = activity.findViewById(android.R.id.content);
		// Laying the content out 300 px shorter and dispatching a global layout acts like a
		// keyboard opening. The layer moves up by that height, then back to 0 once the height
		// returns.
		content.layout(0, 0, content.getWidth(), content.getHeight() - 300);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(-300f, activity.parentLayout.getTranslationY(), 0f);
		content.layout(0, 0, content.getWidth(), content.getHeight() + 300);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(0f, activity.parentLayout.getTranslationY(), 0f);
	}
}
