/*
 * Tests the file, download, device and dialog commands through the page bridge. A local HttpServer
 * answers every request with a fixed body and records the request path. In the font test, system
 * proxy properties route the download to that server, and stopServer removes both the properties
 * and the server after each test. waitFor polls work running on other threads and runs the main
 * looper between polls, so replies posted there get delivered.
 */
package com.calratra.meiao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Vibrator;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Written from the server's handler thread and read by the test thread, hence a thread-safe
	 * list.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private HttpServer server;

	@After
	public void stopServer()
	{
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null)
			server.stop(0);
	}

	private int serve(byte[] body) throws Exception
	{
		// Port 0 picks any free port, and serve returns the one chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange ->
		{
			requests.add(exchange.getRequestURI().getPath());
			// The exact body length is sent, so the client sees a complete, fixed-length response.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Up to 250 rounds of 20 ms, about 5 seconds, before the final assert fails.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private File file(String name, long size) throws Exception
	{
		File f = new File(folder.getRoot(), name);
		f.getParentFile().mkdirs();
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw"))
		{
			// setLength makes a file of exactly that size without writing data, even the 1.5 GB
			// one.
			raf.setLength(size);
		}
		return f;
	}

	private static void click(int button)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dirSizeAddsSubfoldersAndPicksTheUnit() throws Exception
	{
		MainActivity a = AppHost.launch().get();
		// 1023 stays in bytes. The tree sums 1047552 + 1000 + 24 = 1048576, which is 1.00MB. 3 <<
		// 29 is 1.5 × 2^30, which is 1.50GB. An empty folder and a missing path both give 0B.
		AppHost.send(a, "Get Dir Size:" + file("one.bin", 1023));
		file("tree/a.bin", 1024 * 1024 - 1024);
		file("tree/sub/deeper/b.bin", 1000);
		file("tree/sub/c.bin", 24);
		AppHost.send(a, "Get Dir Size:" + folder.getRoot() + "/tree");
		AppHost.send(a, "Get Dir Size:" + file("big.bin", 3L << 29));
		AppHost.send(a, "Get Dir Size:" + folder.newFolder("empty"));
		AppHost.send(a, "Get Dir Size:" + folder.getRoot() + "/missing");
		assertEquals(Arrays.asList("Get Dir Size Rec:1023B", "Get Dir Size Rec:1.00MB", "Get Dir Size Rec:1.50GB",
				"Get Dir Size Rec:0B", "Get Dir Size Rec:0B"), RecordingWebView.replies);
	}

	@Test
	public void compressImageLowersQualityUntilTheJpegFitsAndSkipsADestinationThatCannotBeOpened() throws Exception
	{
		// Random pixels from a fixed seed compress poorly. A limit of one third of the quality-100
		// JPEG size therefore forces the app to lower the quality.
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Random random = new Random(7);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				picture.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
		File src = folder.newFile("src.png");
		try (FileOutputStream out = new FileOutputStream(src))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ByteArrayOutputStream best = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 100, best);
		int limit = best.size() / 3;
		File dest = new File(folder.getRoot(), "dest.jpg");
		MainActivity a = AppHost.launch().get();
		// A destination in a missing folder cannot be opened, so that command gives no reply; only
		// the second command replies compress suc.
		AppHost.send(a, "compress_image:" + src + "#" + folder.getRoot() + "/missing/dest.jpg#" + limit);
		AppHost.send(a, "compress_image:" + src + "#" + dest + "#" + limit);
		assertEquals(Arrays.asList("compress suc"), RecordingWebView.replies);
		assertTrue(dest.length() > 0 && dest.length() <= limit);
		byte[] jpeg = Files.readAllBytes(dest.toPath());
		// The first two bytes, read little-endian, must be FF D8, the JPEG start marker.
		assertEquals(0xd8ff, (jpeg[0] & 0xff) | (jpeg[1] & 0xff) << 8);
		// The limit is reached without changing dimensions; the width stays 200.
		assertEquals(200, BitmapFactory.decodeFile(dest.getPath()).getWidth());
	}

	@Test
	public void updateDownloadsButStartsNoInstallForAFolderPath() throws Exception
	{
		String url = "http://127.0.0.1:" + serve("not an apk".getBytes());
		MainActivity a = AppHost.launch().get();
		// Both update and downloadAPK open a dialog with a progress bar and fetch their URL from
		// the local server.
		AppHost.send(a, "update:" + url + "/a.apk");
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		assertNotNull(first.findViewById(R.id.progressBar));
		AppHost.send(a, "downloadAPK:" + url + "/b.apk");
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.progressBar));
		waitFor(() -> requests.size() == 2);
		// This gives the download threads time to finish what they do after the request.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("/a.apk", "/b.apk"), requests);
		// The body is not an APK, and no activity is started once the downloads end.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void fontDownloadWritesThePathAndCancelExits() throws Exception
	{
		byte[] font = new byte[3000];
		new Random(1).nextBytes(font);
		// The proxy properties route the app's plain HTTP request to the local server, whatever
		// host it names. The recorded path then matches the file's name.
		System.setProperty("http.proxyPort", String.valueOf(serve(font)));
		System.setProperty("http.proxyHost", "127.0.0.1");
		File path = folder.newFile("1.ttf");
		MainActivity a = AppHost.launch().get();
		AppHost.send(a, "download text:" + path);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.progresstextBar));
		// The reply comes only after the whole body has been written to the given path.
		waitFor(() -> RecordingWebView.replies.contains("text finish"));
		assertEquals(Arrays.asList("/1.ttf"), requests);
		assertArrayEquals(font, Files.readAllBytes(path.toPath()));
		// The dialog's neutral button finishes the activity.
		click(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(a.isFinishing());
	}

	@Test
	public void dampingVibratesFor400Ms() throws Exception
	{
		MainActivity a = AppHost.launch().get();
		AppHost.send(a, "damping");
		// The damping command vibrates once, for 400 ms.
		assertEquals(400, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void settingsShopAndSmsStartTheirActivities() throws Exception
	{
		MainActivity a = AppHost.launch().get();
		AppHost.send(a, "open settings");
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
		AppHost.send(a, "open shop:https://shop.test/1");
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://shop.test/1", browser.getDataString());
		// With no matching package installed, the link opens in the browser activity.
		assertEquals("com.android.browser.BrowserActivity", browser.getComponent().getClassName());
		PackageInfo shop = new PackageInfo();
		shop.packageName = "";
		// Once that package is installed, the next link is aimed at it instead of the browser.
		shadowOf(a.getPackageManager()).installPackage(shop);
		AppHost.send(a, "open shop:https://shop.test/2");
		Intent app = shadowOf(a).getNextStartedActivity();
		assertEquals("https://shop.test/2", app.getDataString());
		assertEquals("", app.getComponent().getPackageName());
		AppHost.send(a, "send sms:hello");
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// An SMS compose screen with no number, with the text passed as sms_body.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("hello", sms.getStringExtra("sms_body"));
	}

	@Test
	public void dialogButtonsReplyOrClose() throws Exception
	{
		MainActivity a = AppHost.launch().get();
		AppHost.send(a, "show relogin alert");
		// Relogin's neutral button replies relogin and closes the dialog. The login view's
		// positive button replies user login, while its negative button closes silently, as does
		// the disconnect alert's; hence exactly two replies.
		click(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		AppHost.send(a, "show loginview");
		click(DialogInterface.BUTTON_POSITIVE);
		AppHost.send(a, "show loginview");
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		AppHost.send(a, "show disconnect alert");
		Dialog disconnect = ShadowDialog.getLatestDialog();
		assertTrue(disconnect.isShowing());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(disconnect.isShowing());
		assertEquals(Arrays.asList("relogin", "user login"), RecordingWebView.replies);
	}
}
