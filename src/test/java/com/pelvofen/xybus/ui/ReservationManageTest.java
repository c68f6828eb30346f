/*
 * Tests the list of the user's own reservations that opens right after login, and supplies static
 * helpers that ReservationTest imports. list() chooses the list view by activity type, row()
 * renders an adapter row, and pick() drives the date popup. message() and started() read the
 * latest dialog and the next started intent. The tests cover opening the route map, booking again
 * for a later date, cancelling, the same-day conflict prompt, a reservation removed behind the
 * screen, a hidden cancel button, and session or network failures.
 */
package com.pelvofen.xybus.ui;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvofen.xybus.AppTestBase;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.common.JsonParser;
import com.wy.common.AppClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/** My reservations. */
public class ReservationManageTest extends AppTestBase {
	/**
	 * Computed from today when the class loads. LocalDate.toString gives ISO yyyy-MM-dd, the same
	 * form the screens print before the time.
	 */
	static final String TOMORROW = LocalDate.now().plusDays(1).toString();
	static final String DAY_AFTER = LocalDate.now().plusDays(2).toString();

	static ListView list(Activity a) {
		// ReservationActivity keeps its list under reservation_list_lv; every other activity is
		// looked up under reservation_manage_list.
		return a.findViewById(a instanceof ReservationActivity ? R.id.reservation_list_lv : R.id.reservation_manage_list);
	}

	static View row(Activity a, int i) {
		return list(a).getAdapter().getView(i, null, list(a));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void clickIn(View v, int id) {
		v.findViewById(id).performClick();
		settle();
	}

	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void pick(String day) {
		// Takes the most recently shown popup, so a click that opens the date popup must come
		// first. The year, month (1 to 12) and day pickers are set from the ISO date, the popup is
		// submitted, and it must close.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		LocalDate d = LocalDate.parse(day);
		((NumberPicker) v.findViewById(R.id.year)).setValue(d.getYear());
		((NumberPicker) v.findViewById(R.id.month)).setValue(d.getMonthValue());
		((NumberPicker) v.findViewById(R.id.day)).setValue(d.getDayOfMonth());
		clickIn(v, R.id.submit);
		assertFalse(pop.isShowing());
	}

	@Test
	public void listRouteMapBookAgainAndCancel() {
		Activity rm = login("10002", "888888");
		// Account 10002 starts with a single reservation, for tomorrow.
		assertEquals(1, list(rm).getCount());
		View r = row(rm, 0);
		assertEquals(TOMORROW + " 07:30", text(r, R.id.reservation_manage_time_tv));
		assertEquals("1号线 早班", text(r, R.id.reservation_manage_name_tv));
		assertEquals("终点站：漕河泾开发区", text(r, R.id.reservation_manage_station_type_tv) + text(r, R.id.reservation_manage_station_tv));
		assertEquals(View.VISIBLE, r.findViewById(R.id.reservation_manage_cancel_btn).getVisibility());
		clickIn(r, R.id.listview_item_reservation_manage_ly);
		Intent map = shadowOf(rm).getNextStartedActivity();
		assertEquals(MapBusActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("1号线(沪A-10001)", map.getStringExtra("title"));
		clickIn(r, R.id.reservation_manage_again_btn);
		// Booking the same shift again for DAY_AFTER puts the new row at position 0, ahead of
		// tomorrow's row.
		pick(DAY_AFTER);
		assertEquals("预约成功", toast());
		assertEquals(2, list(rm).getCount());
		assertEquals(DAY_AFTER + " 07:30", text(row(rm, 0), R.id.reservation_manage_time_tv));
		clickIn(row(rm, 0), R.id.reservation_manage_cancel_btn);
		assertEquals("是否删除预约？", message());
		answer(BUTTON_POSITIVE);
		assertEquals("取消成功", toast());
		assertEquals(1, list(rm).getCount());
		assertEquals(TOMORROW + " 07:30", text(row(rm, 0), R.id.reservation_manage_time_tv));
	}

	@Test
	public void heldShiftOfTheDayIsCancelledForTheNewOne() throws Exception {
		Activity rm = login("10002", "888888");
		// A reservation added directly through AppClient on DAY_AFTER makes rebooking row 0 for
		// that day collide, so the screen asks whether to replace it.
		AppClient.ReservationAdd(2, 201, DAY_AFTER);
		clickIn(row(rm, 0), R.id.reservation_manage_again_btn);
		pick(DAY_AFTER);
		assertEquals("您当天已预约2号线 早班，是否取消该预约并预约此班次？", message());
		answer(BUTTON_POSITIVE);
		assertEquals("预约成功", toast());
		assertEquals(2, list(rm).getCount());
		assertEquals("1号线 早班" + DAY_AFTER, text(row(rm, 0), R.id.reservation_manage_name_tv) + text(row(rm, 0), R.id.reservation_manage_time_tv).substring(0, 10));

		String later = LocalDate.now().plusDays(3).toString();
		AppClient.ReservationAdd(2, 201, later);
		clickIn(row(rm, 0), R.id.reservation_manage_again_btn);
		pick(later);
		// Between the prompt and the answer, the first reservation in the server's list is
		// cancelled through AppClient, so confirming finds it gone and gets the not-found toast.
		AppClient.ReservationCancel(JsonParser.getReservationList(AppClient.ReservationMyList()).getList().get(0).getId());
		answer(BUTTON_POSITIVE);
		assertEquals("预约不存在", toast());
		// The remaining row can still be cancelled afterwards, which brings the list back to one.
		clickIn(row(rm, 0), R.id.reservation_manage_cancel_btn);
		answer(BUTTON_POSITIVE);
		assertEquals("取消成功", toast());
		assertEquals(1, list(rm).getCount());
	}

	@Test
	public void cancelGoneFourHoursAfterTheBus() {
		Activity rm = login("10001", "123456");
		// For account 10001 the first row shows no cancel button; the test's name ties this to
		// four hours after the bus.
		assertEquals(View.GONE, row(rm, 0).findViewById(R.id.reservation_manage_cancel_btn).getVisibility());
	}

	@Test
	public void signedOutGoesToLoginAndFailedRequestToasts() {
		Activity rm = login("10002", "888888");
		// A bogus session id makes the cancel request fail as signed out: the screen toasts and
		// starts LoginActivity. After the server stops, the same action gives the network toast
		// instead.
		CommAppContext.setSessionId("bad");
		clickIn(row(rm, 0), R.id.reservation_manage_cancel_btn);
		answer(BUTTON_POSITIVE);
		assertEquals("未登录或登录已超时，请重新登录", toast());
		assertEquals(LoginActivity.class.getName(), started(rm));
		server.stop();
		clickIn(row(rm, 0), R.id.reservation_manage_cancel_btn);
		answer(BUTTON_POSITIVE);
		assertEquals("网络连接失败，请检查网络设置", toast());
	}
}
