/*
 * Tests MainActivity's map commands by touching the Baidu MapView it adds to parentLayout.
 * Geographic points are turned into screen points with the map's projection, so taps, drags and
 * centre checks follow whatever camera the map currently has. Location fixes come from the shadow
 * LocationManager. Each helper clears the replies first and returns a copy of what its gesture or
 * command produced.
 */
package com.calratra.meiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapMarkersTest
{
	private static final List<String> NONE = Collections.emptyList();
	private MainActivity a;
	private MapView view;
	private BaiduMap map;

	private void start() throws Exception
	{
		a = AppHost.launch().get();
		AppHost.send(a, "Init BaiduMap");
		// Showing the map puts its MapView at child 0 of parentLayout.
		AppHost.send(a, "Show BaiduMap:Map@0@0@720@400");
		view = (MapView) a.parentLayout.getChildAt(0);
		map = view.getMap();
	}

	private List<String> send(String command)
	{
		RecordingWebView.replies.clear();
		AppHost.send(a, command);
		return new ArrayList<>(RecordingWebView.replies);
	}

	private Point at(LatLng l)
	{
		return map.getProjection().toScreenLocation(l);
	}

	private void touch(int action, Point p)
	{
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
	}

	/** Taps `above` px above the point of l: 5 hits its marker, 57 its info window. */
	private List<String> tap(LatLng l, int above)
	{
		RecordingWebView.replies.clear();
		Point p = at(l);
		p.y -= above;
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_UP, p);
		shadowOf(Looper.getMainLooper()).idle();
		return new ArrayList<>(RecordingWebView.replies);
	}

	private List<String> drag(Point from, int dx, int dy)
	{
		RecordingWebView.replies.clear();
		touch(MotionEvent.ACTION_DOWN, from);
		Point to = new Point(from.x + dx, from.y + dy);
		// A midway move comes first, so the gesture has intermediate motion rather than a single
		// jump.
		touch(MotionEvent.ACTION_MOVE, new Point(from.x + dx / 2, from.y + dy / 2));
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
		shadowOf(Looper.getMainLooper()).idle();
		return new ArrayList<>(RecordingWebView.replies);
	}

	private List<String> fix(double lat, double lng)
	{
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		RecordingWebView.replies.clear();
		// The fix is delivered to whatever the app registered with the LocationManager, and idling
		// then runs its reply.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		return new ArrayList<>(RecordingWebView.replies);
	}

	private Point centre()
	{
		return new Point(view.getWidth() / 2, view.getHeight() / 2);
	}

	private static String ids(List<String> replies)
	{
		assertEquals(1, replies.size());
		// Removes each run from an @ up to the next #, leaving only the ids, so hz06@name@…#hz07
		// becomes hz06#hz07.
		return replies.get(0).replaceAll("@[^#]*", "");
	}

	@Test
	public void poiSearchPagesTheDefaultKeywordAndTapsOnKeywordResultsReplyTheirIndex() throws Exception
	{
		start();
		List<String> page0 = send("search all poi:0");
		// A page holds ten results: page 0 has ten ids and page 1 the remaining two. Absent fields
		// read none.
		assertEquals("search all poi rec:hz01#hz02#hz04#hz05#hz06#hz07#hz08#hz10#hz11#hz12", ids(page0));
		assertTrue(page0.get(0).contains("#hz06@杭州运河医院@杭州市拱墅区湖墅南路302号@30.293@120.157@none#"));
		assertEquals(Arrays.asList("search all poi rec:hz13@杭州东新医院@杭州市拱墅区东新路500号@30.305@120.175@0571-86010013"
				+ "#hz14@杭州紫金港康复医院@none@30.315@120.103@0571-86010014"), send("search all poi:1"));
		// A keyword narrows the results, and tapping one of their markers replies its index among
		// them.
		assertEquals("search poi rec:hz02#hz05#hz11", ids(send("search poi:0,口腔")));
		assertEquals(Arrays.asList("click poi:1"), tap(new LatLng(30.27, 120.148), 5));
		// When nothing matches, the reply is the prefix with nothing after it.
		assertEquals(Arrays.asList("search poi rec:"), send("search poi:0,牙科"));
	}

	@Test
	public void hospitalMarkerTapShowsItsWindowWhoseTapRepliesTheIdAndHideShowClearShopAndMarkFollow() throws Exception
	{
		start();
		LatLng h1 = new LatLng(30.28, 120.12), h2 = new LatLng(30.29, 120.14);
		send("add hospital poi:h1@甲医院@甲路1号@30.28@120.12#h2@乙医院@乙路2号@30.29@120.14");
		// A window tap before its marker was tapped gives nothing. The marker tap shows the window
		// without a reply, and only then does the window reply its id.
		assertEquals(NONE, tap(h2, 57));
		assertEquals(NONE, tap(h2, 5));
		assertEquals(Arrays.asList("h2"), tap(h2, 57));
		// While annotations are hidden, window taps reply nothing and marker taps open no window;
		// showing them again restores both.
		send("hide annotations");
		assertEquals(NONE, tap(h2, 57));
		tap(h1, 5);
		assertEquals(NONE, tap(h1, 57));
		send("show annotations");
		tap(h1, 5);
		assertEquals(Arrays.asList("h1"), tap(h1, 57));
		send("hide annotations");
		// Clearing removes h1, so after showing again its marker no longer opens a window.
		send("clear all poi");
		send("add hospital poi:h3@丁医院@丁路4号@30.26@120.16");
		send("show annotations");
		tap(h1, 5);
		assertEquals(NONE, tap(h1, 57));
		// Shop markers reply nothing when tapped.
		send("add shop:s1^丁店^4^30.31^120.18");
		assertEquals(NONE, tap(new LatLng(30.31, 120.18), 5));
		// Marking centres the map on the point, and the marker placed there replies nothing.
		send("mark hospital pos:30.3,120.16");
		assertEquals(centre(), at(new LatLng(30.3, 120.16)));
		assertEquals(NONE, tap(new LatLng(30.3, 120.16), 5));
	}

	@Test
	public void navigationWindowLocatesTheUserFirstThenStartsTheMapAppFromThere() throws Exception
	{
		start();
		LatLng n = new LatLng(30.27, 120.15);
		send("add nav annotation:n1@丙医院@丙路3号@30.27@120.15");
		// Without a user fix, the navigation window does nothing and starts no app.
		assertEquals(NONE, tap(n, 57));
		assertNull(shadowOf(a).getNextStartedActivity());
		// The fix is replied to the page at once as user coord.
		assertEquals(Arrays.asList("user coord:30.25,120.1"), fix(30.25, 120.1));
		tap(n, 57);
		// With a fix, the window starts the map app with a driving route from the user's position
		// to the marked place.
		Intent nav = shadowOf(a).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", nav.getPackage());
		assertEquals("bdapp://map/direction?origin=latlng:30.25,120.1|name:我的位置"
				+ "&destination=latlng:30.27,120.15|name:丙医院&mode=driving&src=sampleapp", nav.getDataString());
	}

	@Test
	public void pickedPlaceFollowsEachDragUntilThePinIsRemoved() throws Exception
	{
		start();
		int views = a.parentLayout.getChildCount();
		String first = "select location rec:30.278988#120.162142#杭州运河医院#杭州市拱墅区湖墅南路302号";
		// Adding the pin replies the starting place twice, centres the map on it and adds one view
		// to parentLayout.
		assertEquals(Arrays.asList(first, first), send("add select annotation"));
		assertEquals(views + 1, a.parentLayout.getChildCount());
		LatLng old = new LatLng(30.278988, 120.162142);
		Point c = centre();
		assertEquals(c, at(old));
		// Dragging by 100, 60 px moves the map by that much, so the old place lands at the centre
		// plus the offset. The new centre is replied exactly once.
		List<String> moved = drag(c, 100, 60);
		assertEquals(1, moved.size());
		String[] f = moved.get(0).split("[:#]");
		LatLng now = new LatLng(Double.parseDouble(f[1]), Double.parseDouble(f[2]));
		assertEquals(c, at(now));
		assertEquals(new Point(c.x + 100, c.y + 60), at(old));
		// The coordinates from the drag reply come back unchanged.
		assertEquals(Arrays.asList("select coord:" + f[1] + "," + f[2]), send("get select coord"));
		send("remove select annotation");
		assertEquals(views, a.parentLayout.getChildCount());
		// After removal, the pin view is gone and drags reply nothing.
		assertEquals(NONE, drag(c, 100, 60));
	}

	@Test
	public void routesAreDrawnFromTheUserLocationElseNoResultIsToasted() throws Exception
	{
		start();
		String[] modes = {"bus", "car", "walk"};
		for (int i = 0; i < 3; i++)
		{
			// Without a user location, each route mode only shows a no-result toast and draws
			// nothing.
			send("add " + modes[i] + " overlay:30.3,120.17");
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(map.getOverlays().isEmpty());
		send("get location");
		// get location plus a fix gives the routes a starting point.
		fix(30.25, 120.1);
		LatLng user = new LatLng(30.25, 120.1);
		for (int i = 0; i < 3; i++)
		{
			LatLng to = new LatLng(30.3, 120.14 + i / 100.0);
			send("add " + modes[i] + " overlay:" + to.latitude + "," + to.longitude);
			List<Overlay> drawn = map.getOverlays();
			// Each route adds two markers to the overlay list, a start at the user and an end at
			// the target, and centres the map on their midpoint.
			assertEquals(2 * i + 2, drawn.size());
			assertEquals(at(user), at(((Marker) drawn.get(2 * i)).getPosition()));
			assertEquals(at(to), at(((Marker) drawn.get(2 * i + 1)).getPosition()));
			assertEquals(centre(), at(new LatLng((user.latitude + to.latitude) / 2, (user.longitude + to.longitude) / 2)));
		}
		// No further toasts appear once a location exists.
		assertEquals(3, ShadowToast.shownToastCount());
	}
}
