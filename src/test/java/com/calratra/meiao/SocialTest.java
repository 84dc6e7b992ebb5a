/*
 * Checks MainActivity's social login, logout, share, lifecycle and activity-result paths.
 * UMServiceFactory.signIn prepares a signed-in account for each platform, and Robolectric's
 * package manager, toast and activity shadows show the effects. Sign-ins are made through static
 * calls. For that reason signOutEverywhere deletes the authorisation of every SHARE_MEDIA platform
 * after each test, so that no sign-in carries over into the next one.
 */
package com.calratra.meiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void signOutEverywhere()
	{
		for (SHARE_MEDIA p : SHARE_MEDIA.values())
			UMServiceFactory.getUMSocialService("com.umeng.login").deleteOauth(null, p, new SocializeListeners.SocializeClientListener()
			{
				public void onStart() {}
				public void onComplete(int status, SocializeEntity entity) {}
			});
	}

	@Test
	public void loginRepliesTheSignedInAccountOfEachPlatform() throws Exception
	{
		// Each reply reads platform@fourth value@account@fifth value. The account is the third
		// value for Wechat and QQ but the second for Sina, so Sina gives su, not so.
		UMServiceFactory.signIn(SHARE_MEDIA.WEIXIN, "wu", "wo", "Wen", "http://w/a.png");
		UMServiceFactory.signIn(SHARE_MEDIA.SINA, "su", "so", "Sun", "http://s/a.png");
		UMServiceFactory.signIn(SHARE_MEDIA.QQ, "qu", "qo", "Qin", "http://q/a.png");
		MainActivity a = AppHost.launch().get();
		AppHost.send(a, "Wechat Login");
		AppHost.send(a, "Sina Login");
		AppHost.send(a, "QQ Login");
		assertEquals(Arrays.asList("Sns Login Success:Wechat@Wen@wo@http://w/a.png", "Sns Login Success:Sina@Sun@su@http://s/a.png",
				"Sns Login Success:QQ@Qin@qo@http://q/a.png"), RecordingWebView.replies);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void logoutSignsEachPlatformOutSoItsLoginShowsTheErrorToast() throws Exception
	{
		MainActivity a = AppHost.launch().get();
		SHARE_MEDIA[] media = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ};
		String[] names = {"Wechat", "Sina", "QQ"};
		for (int i = 0; i < 3; i++)
		{
			// Each round signs the platform in, logs it out and logs in again. That login adds
			// exactly one toast, with empty text, and sends no reply.
			UMServiceFactory.signIn(media[i], "u", "o", "n", "v");
			AppHost.send(a, names[i] + " Logout");
			AppHost.send(a, names[i] + " Login");
			assertEquals(i + 1, ShadowToast.shownToastCount());
		}
		assertEquals("", ShadowToast.getTextOfLatestToast());
		assertTrue(RecordingWebView.replies.isEmpty());
	}

	@Test
	public void shareHandsTheImageToEachPlatformAppOnlyWhenInstalled() throws Exception
	{
		MainActivity a = AppHost.launch().get();
		// A 6 by 4 PNG is written so that the shared copy can be checked by its width.
		File png = folder.newFile("p.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String[] names = {"QQ", "Wechat Circle", "Wechat", "Sina"};
		String[] apps = {"com.tencent.mobileqq", "com.tencent.mm", "com.tencent.mm", "com.sina.weibo"};
		// With nothing installed, check install replies 0;0 and no Open Share starts an activity.
		// The reply turns to 0;1 once apps[0] is installed, and to 1;1 once apps[1] and apps[3]
		// are installed as well.
		AppHost.send(a, "check install");
		for (String n : names)
			AppHost.send(a, "Open Share:" + n + png);
		assertNull(shadowOf(a).getNextStartedActivity());
		install(apps[0]);
		AppHost.send(a, "check install");
		install(apps[1]);
		install(apps[3]);
		AppHost.send(a, "check install");
		assertEquals(Arrays.asList("device installed:0;0", "device installed:0;1", "device installed:1;1"), RecordingWebView.replies);
		// Each share sends ACTION_SEND to the platform's package, and both Wechat entries go to
		// the same app. It streams a copy of the image saved as umeng_share.png in the cache
		// directory.
		Uri shared = Uri.fromFile(new File(a.getCacheDir(), "umeng_share.png"));
		for (int i = 0; i < 4; i++)
		{
			AppHost.send(a, "Open Share:" + names[i] + png);
			Intent sent = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(apps[i], sent.getPackage());
			assertEquals(shared, sent.getParcelableExtra(Intent.EXTRA_STREAM));
			assertEquals(6, BitmapFactory.decodeFile(shared.getPath()).getWidth());
		}
	}

	@Test
	public void lifecycleRunsWithAndWithoutMapAndDestroyReleasesLocationMapAndService() throws Exception
	{
		// Pausing and resuming must work before the map exists. After map init, a hospital mark
		// and a get location request, exactly one location listener is registered. Destroy must
		// then remove that listener, clear the overlays, turn off the my-location layer, unbind
		// one service connection and have AppHost.service stop itself.
		ActivityController<MainActivity> c = AppHost.launch();
		MainActivity a = c.get();
		c.pause().resume();
		AppHost.send(a, "Init BaiduMap");
		AppHost.send(a, "mark hospital pos:39.9,116.4");
		AppHost.send(a, "get location");
		c.pause().resume();
		LocationManager lm = (LocationManager) a.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		BaiduMap map = ((MapView) a.parentLayout.getChildAt(0)).getMap();
		assertFalse(map.getOverlays().isEmpty());
		c.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertTrue(map.getOverlays().isEmpty());
		assertFalse(map.isMyLocationEnabled());
		assertEquals(1, shadowOf(a.getApplication()).getUnboundServiceConnections().size());
		assertTrue(shadowOf(AppHost.service).isStoppedBySelf());
	}

	@Test
	public void otherActivityResultGoesToTheSsoHandlerOfItsRequestCode() throws Exception
	{
		MainActivity a = AppHost.launch().get();
		List<String> got = new ArrayList<>();
		// Two handlers are registered, under 7104 and 7105. A result for request 7104 reaches only
		// the first one, with RESULT_OK as -1 and the same intent.
		for (int code : new int[] {7104, 7105})
			new UMSsoHandler(null, "x", code)
			{
				@Override
				public void authorizeCallBack(int requestCode, int resultCode, Intent data)
				{
					got.add(code + ":" + requestCode + ":" + resultCode + ":" + data.getAction());
				}
			}.addToSocialSDK();
		Intent sso = new Intent("sso");
		a.startActivityForResult(sso, 7104);
		shadowOf(a).receiveResult(sso, Activity.RESULT_OK, sso);
		assertEquals(Collections.singletonList("7104:7104:-1:sso"), got);
	}

	/**
	 * Registers a bare package with Robolectric's package manager, so a lookup by that name finds
	 * it.
	 */
	private static void install(String pkg)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
