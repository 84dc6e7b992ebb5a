/*
 * Brings up the app the way a device would: it grants the requested permissions, makes BLEService
 * bindable, resets broadcast state and starts MainActivity. send then drives the page's bridge
 * directly. Tests read the page replies from RecordingWebView.replies, which every launch empties.
 */
package com.calratra.meiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.z11.mobile.framework.MGActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The host's part of a start under Robolectric, as Android would do it; the start command and the tests launch through it. */
public final class AppHost
{
	/** The BLEService bound to the last launched activity. */
	public static BLEService service;

	/** Installs (grants the manifest's permissions), binds BLEService as the system does, and launches MainActivity. */
	public static ActivityController<MainActivity> launch() throws PackageManager.NameNotFoundException
	{
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests, so no runtime permission path stops a
		// command.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		Intent bind = new Intent(app, BLEService.class);
		// setupService creates the service. Its binder is then registered under BLEService's
		// component, so the activity's bindService call receives it.
		service = Robolectric.setupService(BLEService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class), service.onBind(bind));
		RecordingWebView.replies.clear();
		//a new process: no receivers of an earlier launch
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// setup runs create, start and resume, so whatever the activity does at startup has
		// finished when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	public static WebView page(Activity activity)
	{
		// The WebView is the only child, the one set by setContentView.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Hands a command to the page's bridge as the page does, then lets the main looper run. */
	public static void send(Activity activity, String command)
	{
		((MGActivity.Bridge) shadowOf(page(activity)).getJavascriptInterface("MGBridge")).call(command);
		// Runs what the command posted, such as local broadcasts and their replies, before the
		// caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
