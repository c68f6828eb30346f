/*
 * Checks the station picker and the bus route map. A Geocoder shadow answers place-name lookups
 * from the name alone: names with 张江 or 北京 get one address with fixed coordinates, any other name
 * gets none. The tests read markers as child views of the map view, drive searches and image
 * gestures, and check what a bad session and a stopped server do.
 */
package com.pelvofen.xybus.ui;

import static com.pelvofen.xybus.ui.ReservationManageTest.clickIn;
import static com.pelvofen.xybus.ui.ReservationManageTest.row;
import static com.pelvofen.xybus.ui.ReservationManageTest.started;
import static com.pelvofen.xybus.ui.ReservationManageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.pelvofen.xybus.AppTestBase;
import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.wy.widget.RemoteImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

/** Station picker and route map. */
@Config(shadows = MapTest.Places.class)
public class MapTest extends AppTestBase {

	/**
	 * Replaces only the listener form of getFromLocationName; the listener is called at once on
	 * the calling thread, and max is not used.
	 */
	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
			Address a = new Address(Locale.CHINA);
			a.setLatitude(name.contains("北京") ? 39.9 : 31.2021);
			a.setLongitude(name.contains("北京") ? 116.4 : 121.5897);
			listener.onGeocode(name.contains("张江") || name.contains("北京") ? Collections.singletonList(a) : Collections.emptyList());
		}
	}

	/**
	 * Title text of the i-th marker, counting the map view's children in order.
	 */
	private static String marker(ViewGroup map, int i) {
		return ((TextView) map.getChildAt(i).findViewById(R.id.txt_title)).getText().toString();
	}

	@Test
	public void stationPickerNearTheFixAndAPlace() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A last known GPS fix is set before login so the picker has a position to start from.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Activity rm = login("10002", "888888");
		click(rm, R.id.btn_footer_selecter_reservation);
		Activity res = next(rm);
		click(res, R.id.reservation_station_show_btn);
		Activity map = next(res);
		ViewGroup markers = map.findViewById(R.id.bmapView);
		assertEquals(7, markers.getChildCount());
		assertEquals("人民广场", marker(markers, 0));
		// Three failing searches: empty input asks for a place, 火星 finds no address, and 北京 finds
		// an address but no station.
		click(map, R.id.map_search_btn);
		assertEquals("请输入上车地点", toast());
		type(map, R.id.map_search_et, "火星");
		click(map, R.id.map_search_btn);
		assertEquals("输入地点有误", toast());
		type(map, R.id.map_search_et, "北京");
		click(map, R.id.map_search_btn);
		assertEquals("找不到相关站点", toast());
		type(map, R.id.map_search_et, "张江");
		// 张江 has an address, so the markers are rebuilt with 张江高科 first.
		click(map, R.id.map_search_btn);
		assertEquals(7, markers.getChildCount());
		assertEquals("张江高科", marker(markers, 0));
		// Choosing a marker closes the picker and returns its name and location id in the result.
		markers.getChildAt(0).performClick();
		assertTrue(map.isFinishing());
		assertEquals(CommAppConstants.MAP_SUCCESS, shadowOf(map).getResultCode());
		assertEquals("张江高科", shadowOf(map).getResultIntent().getStringExtra("station"));
		assertEquals(7, shadowOf(map).getResultIntent().getIntExtra("locid", 0));

		// getPoint takes longitude then latitude: ("121.4737", "31.2304") gives latitude 31.2304.
		assertEquals(31.2304, CommAppContext.getInstance().getPoint("121.4737", "31.2304").latitude, 1e-9);
		click(res, R.id.reservation_station_show_btn);
		next(res);
		// Opening the picker again must leave no dialog showing.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}
	}

	@Test
	public void routeMapWithStopImage() throws Exception {
		Activity rm = login("10002", "888888");
		clickIn(row(rm, 0), R.id.listview_item_reservation_manage_ly);
		Activity bus = next(rm);
		// The header shows the route name with the plate in brackets.
		assertEquals("1号线(沪A-10001)", ((TextView) bus.findViewById(R.id.header_title_tv)).getText().toString());
		MapView markers = bus.findViewById(R.id.bmapView);
		assertEquals(3, markers.getChildCount());
		assertEquals("人民广场徐家汇漕河泾开发区", marker(markers, 0) + marker(markers, 1) + marker(markers, 2));
		// The map's centre is a private field of the map class, read by reflection.
		Field center = BaiduMap.class.getDeclaredField("center");
		center.setAccessible(true);
		assertEquals(31.1955, ((LatLng) center.get(markers.getMap())).latitude, 1e-9);
		RemoteImageView stop = bus.findViewById(R.id.map_bus_stop_img);
		assertEquals(View.VISIBLE, stop.getVisibility());
		// The stop image has already downloaded, because next settled after building the screen.
		assertNotNull(stop.getBitmap());
		stop.performClick();
		// Waits for the full image in the dialog to download.
		settle();
		Dialog full = ShadowDialog.getLatestDialog();
		assertTrue(full.isShowing());
		RemoteImageView img = full.findViewById(R.id.div_img);
		assertNotNull(img.getBitmap());
		// A drag from (10, 10) to (40, 50) must shift the translation by exactly (30, 40).
		img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		float[] before = new float[9], after = new float[9];
		img.getImageMatrix().getValues(before);
		img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 50, 0));
		img.getImageMatrix().getValues(after);
		assertEquals(30, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01);
		assertEquals(40, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01);
		// A pinch that starts with fingers 5 px apart must leave the scale unchanged.
		assertEquals(1, pinchFromClose(img), 0.01);

		clickIn(row(rm, 0), R.id.listview_item_reservation_manage_ly);
		// Two taps open two bus screens; destroying the first must not clear the second's markers.
		clickIn(row(rm, 0), R.id.listview_item_reservation_manage_ly);
		Activity first = next(rm);
		MapView second = next(rm).findViewById(R.id.bmapView);
		new Instrumentation().callActivityOnDestroy(first);
		assertEquals(3, second.getChildCount());
	}

	@Test
	public void mapsSignedOutGoToLoginAndFailedRequestsToast() {
		Activity rm = login("10002", "888888");
		click(rm, R.id.btn_footer_selecter_reservation);
		Activity res = next(rm);
		click(res, R.id.reservation_station_show_btn);
		Activity map = next(res);
		// An unknown session makes the bus map's request fail as signed out: a toast, then the
		// login screen is started.
		CommAppContext.setSessionId("bad");
		clickIn(row(rm, 0), R.id.listview_item_reservation_manage_ly);
		Activity bus = next(rm);
		assertEquals("未登录或登录已超时，请重新登录", toast());
		assertEquals(LoginActivity.class.getName(), started(bus));
		// With the server stopped, both the bus map and a new search toast the network failure.
		server.stop();
		clickIn(row(rm, 0), R.id.listview_item_reservation_manage_ly);
		next(rm);
		assertEquals("网络连接失败，请检查网络设置", toast());
		Toast busFailed = ShadowToast.getLatestToast();
		type(map, R.id.map_search_et, "张江");
		click(map, R.id.map_search_btn);
		// A different toast object proves the search made its own toast rather than leaving the
		// bus map's toast in place.
		assertNotSame(busFailed, ShadowToast.getLatestToast());
		assertEquals("网络连接失败，请检查网络设置", toast());
	}
}
