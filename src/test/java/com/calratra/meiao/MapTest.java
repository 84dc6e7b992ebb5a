/*
 * Drives MainActivity under Robolectric with AppHost.send, the way the page sends bridge commands,
 * and checks the map layer the app builds in parentLayout. That layer is read by child index: 0
 * the MapView, 1 the button that starts locating, 2 the search field, 3 a view shown only while
 * that field is empty, and 4 the address label. Replies to the page come from
 * RecordingWebView.replies. Locations are pushed through Robolectric's LocationManager, which the
 * stub LocationClient listens to while it is started.
 */
package com.calratra.meiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest
{
	/**
	 * Init BaiduMap alone leaves the layer built but hidden; a non-null mode also shows it at
	 * left@top@width@height 0, 0, 720, 400.
	 */
	private static MainActivity map(String mode) throws Exception
	{
		MainActivity a = AppHost.launch().get();
		AppHost.send(a, "Init BaiduMap");
		if (mode != null)
			AppHost.send(a, "Show BaiduMap:" + mode + "@0@0@720@400");
		return a;
	}

	private static View child(MainActivity a, int index)
	{
		return a.parentLayout.getChildAt(index);
	}

	private static BaiduMap baidu(MainActivity a)
	{
		return ((MapView) child(a, 0)).getMap();
	}

	/**
	 * The target is read directly, so a move posted by animateMapStatus must already have run on
	 * the main looper.
	 */
	private static void assertCentre(MainActivity a, double lat, double lng)
	{
		LatLng t = baidu(a).getMapStatus().target;
		assertEquals(lat, t.latitude, 1e-9);
		assertEquals(lng, t.longitude, 1e-9);
	}

	/**
	 * The clock moves 5 s before the location is stamped with the new elapsed time, so each call
	 * gives a location 5 s newer than the last. The final idle runs the listener calls delivered
	 * on the main looper.
	 */
	private static void fix(double lat, double lng)
	{
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives each marker's full+half star count from Robolectric's record of what was drawn into
	 * its icon, and every overlay must be a Marker. split with limit -1 keeps trailing empty
	 * pieces, so pieces minus one counts the matches: three drawable/full names give four pieces,
	 * hence 3.
	 */
	private static List<String> shops(MainActivity a)
	{
		List<String> stars = new ArrayList<>();
		for (Overlay o : baidu(a).getOverlays())
		{
			// With the numbers in, the bound below is (80 + 88.2 + 9.45) * 320 / 720, about 78.96
			// px.
			Bitmap icon = ((Marker) o).getIcon().getBitmap();
			// the score is moved past five 16 dp stars by 88.2 + 42 * 0.225 px, then drawn at the app's 320/720 scale
			assertTrue(icon.getWidth() > (5 * 16 + 88.2f + 42 * 0.225f) * 320 / 720);
			String d = shadowOf(icon).getDescription();
			stars.add((d.split("drawable/full", -1).length - 1) + "+" + (d.split("drawable/half", -1).length - 1));
		}
		return stars;
	}

	@Test
	public void searchTextFillsTheFieldAndTheHintShowsOnlyWhenEmpty() throws Exception
	{
		MainActivity a = map("Map");
		AppHost.send(a, "set search text:牙科");
		assertEquals("牙科", ((TextView) child(a, 2)).getText().toString());
		assertEquals(View.INVISIBLE, child(a, 3).getVisibility());
		AppHost.send(a, "set search text:");
		assertEquals("", ((TextView) child(a, 2)).getText().toString());
		assertEquals(View.VISIBLE, child(a, 3).getVisibility());
	}

	@Test
	public void mapLayerIsCreatedHiddenThenPlacedShownAndHidden() throws Exception
	{
		// Show places parentLayout at left 10, top 20, size 300 by 200, and sizes the MapView to
		// match. Hide, mapview show and delete map then switch the layer and the MapView's first
		// child together.
		MainActivity a = map(null);
		View gl = ((MapView) child(a, 0)).getChildAt(0);
		assertEquals(View.INVISIBLE, a.parentLayout.getVisibility());
		assertEquals(View.INVISIBLE, gl.getVisibility());
		AppHost.send(a, "Show BaiduMap:Map@10@20@300@200");
		FrameLayout p = a.parentLayout;
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(p.getLeft(), p.getTop(), p.getWidth(), p.getHeight()));
		assertEquals(300, child(a, 0).getWidth());
		assertEquals(200, child(a, 0).getHeight());
		assertEquals(View.VISIBLE, p.getVisibility());
		assertEquals(View.VISIBLE, gl.getVisibility());
		assertEquals(View.VISIBLE, child(a, 2).getVisibility());
		AppHost.send(a, "Hide BaiduMap");
		assertEquals(View.INVISIBLE, p.getVisibility());
		assertEquals(View.INVISIBLE, gl.getVisibility());
		AppHost.send(a, "mapview show");
		assertEquals(View.VISIBLE, p.getVisibility());
		assertEquals(View.VISIBLE, gl.getVisibility());
		AppHost.send(a, "delete map");
		assertEquals(View.INVISIBLE, p.getVisibility());
		assertEquals(View.INVISIBLE, gl.getVisibility());
	}

	@Test
	public void guideAndSelectModesHideTheSearchFieldOtherModesShowIt() throws Exception
	{
		// Back in Map mode the field shows again, but child 3 stays hidden while search text is
		// set.
		MainActivity a = map("Guid");
		assertEquals(View.INVISIBLE, child(a, 2).getVisibility());
		assertEquals(View.INVISIBLE, child(a, 3).getVisibility());
		AppHost.send(a, "Show BaiduMap:Map@0@0@720@400");
		assertEquals(View.VISIBLE, child(a, 2).getVisibility());
		assertEquals(View.VISIBLE, child(a, 3).getVisibility());
		AppHost.send(a, "Show BaiduMap:Select@0@0@720@400");
		assertEquals(View.INVISIBLE, child(a, 2).getVisibility());
		assertEquals(View.INVISIBLE, child(a, 3).getVisibility());
		AppHost.send(a, "set search text:牙科");
		AppHost.send(a, "Show BaiduMap:Map@0@0@720@400");
		assertEquals(View.VISIBLE, child(a, 2).getVisibility());
		assertEquals(View.INVISIBLE, child(a, 3).getVisibility());
	}

	@Test
	public void addressIsGeocodedAndAnUnknownOneGetsNoReply() throws Exception
	{
		MainActivity a = AppHost.launch().get();
		// Only the first address yields a reply, and it carries latitude@longitude.
		AppHost.send(a, "Get location By Addr:杭州@文三路");
		AppHost.send(a, "Get location By Addr:杭州@火星路");
		assertEquals(Collections.singletonList("Get Location by Addr rec:30.279@120.142"), RecordingWebView.replies);
	}

	@Test
	public void getLocationRepliesTheFixWithTheNearestPlaceOnce() throws Exception
	{
		MainActivity a = AppHost.launch().get();
		AppHost.send(a, "get location");
		fix(30.2811, 120.1181);
		// The second location adds nothing: one get location answers once, joining latitude,
		// longitude, place name and address with #.
		fix(30.26, 120.18);
		assertEquals(Collections.singletonList("get location rec:30.2811#120.1181#杭州古荡社区医院#杭州市西湖区文二西路66号"),
				RecordingWebView.replies);
	}

	@Test
	public void addressLabelIsSetAndNearAlsoMovesTheMap() throws Exception
	{
		MainActivity a = map("Map");
		AppHost.send(a, "set address:文三路118号");
		assertEquals("文三路118号", ((TextView) child(a, 4)).getText().toString());
		// set near takes name;latitude,longitude, putting the name in the label and centring the
		// map on the point.
		AppHost.send(a, "set near:明湖医院;30.279,120.142");
		assertEquals("明湖医院", ((TextView) child(a, 4)).getText().toString());
		assertCentre(a, 30.279, 120.142);
	}

	@Test
	public void shopsAreMarkedWithFullAndHalfStarsAndReplacedByTheNextList() throws Exception
	{
		MainActivity a = map("Map");
		// Records split on % and fields on ^ as id^name^score^latitude^longitude. Record 2 lacks a
		// score and gives no marker. A score of 3.5 gives three full stars and one half, and 0.5
		// gives none full and one half. The next add shop replaces the whole list, and score 2
		// gives 2+0.
		AppHost.send(a, "add shop:1^甲^3.5^30.28^120.12%2^乙^30.27^120.11%3^丙^4.5^30.27^120.11%4^丁^0.5^30.26^120.1");
		assertEquals(Arrays.asList("3+1", "4+1", "0+1"), shops(a));
		AppHost.send(a, "add shop:5^戊^2^30.28^120.12");
		assertEquals(Collections.singletonList("2+0"), shops(a));
	}

	@Test
	public void typingInTheSearchFieldRepliesItsContentAndTheSearchKeySearches() throws Exception
	{
		MainActivity a = map("Map");
		// Emptying the field replies an empty Search Content rather than a Field Content. Other
		// edits reply the field text, and the search key replies it as Search Content.
		InputConnection ime = child(a, 2).onCreateInputConnection(new EditorInfo());
		ime.commitText("牙科", 1);
		ime.deleteSurroundingText(2, 0);
		ime.commitText("口腔", 1);
		ime.performEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("Field Content:牙科", "Search Content:", "Field Content:口腔", "Search Content:口腔"),
				RecordingWebView.replies);
	}

	@Test
	public void myLocationButtonStartsLocatingThenBringsTheMapBackToTheUser() throws Exception
	{
		MainActivity a = map("Map");
		// A location that arrives before the button is pressed replies nothing. After set near
		// moves the map, a second click re-centres on the last known location without a new one,
		// once idle runs the posted move.
		fix(30.2811, 120.1181);
		assertTrue(RecordingWebView.replies.isEmpty());
		assertTrue(shadowOf(child(a, 1)).checkedPerformClick());
		fix(30.2811, 120.1181);
		assertEquals(Collections.singletonList("user coord:30.2811,120.1181"), RecordingWebView.replies);
		assertCentre(a, 30.2811, 120.1181);
		AppHost.send(a, "set near:明湖医院;30.279,120.142");
		assertTrue(shadowOf(child(a, 1)).checkedPerformClick());
		shadowOf(Looper.getMainLooper()).idle();
		assertCentre(a, 30.2811, 120.1181);
	}
}
