/*
 * Tests the booking screen opened from the footer of the reservation list, reusing
 * ReservationManageTest's static helpers for rows, dialogs, dates and started intents. The first
 * test covers the main and second stations, keyword search, a date change, a station picked on the
 * map, booking a shift, and opening its route map. The other tests cover an account with no
 * stations, replacing a same-day booking together with the over-plan prompt, and session and
 * network failures.
 */
package com.pelvofen.xybus.ui;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.pelvofen.xybus.ui.ReservationManageTest.DAY_AFTER;
import static com.pelvofen.xybus.ui.ReservationManageTest.TOMORROW;
import static com.pelvofen.xybus.ui.ReservationManageTest.clickIn;
import static com.pelvofen.xybus.ui.ReservationManageTest.list;
import static com.pelvofen.xybus.ui.ReservationManageTest.message;
import static com.pelvofen.xybus.ui.ReservationManageTest.pick;
import static com.pelvofen.xybus.ui.ReservationManageTest.row;
import static com.pelvofen.xybus.ui.ReservationManageTest.started;
import static com.pelvofen.xybus.ui.ReservationManageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvofen.xybus.AppTestBase;
import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.wy.common.AppClient;

import org.json.JSONObject;
import org.junit.Test;

/** Book a bus. */
public class ReservationTest extends AppTestBase {

	private static Activity open(String no, String pwd) {
		Activity rm = login(no, pwd);
		click(rm, R.id.btn_footer_selecter_reservation);
		return next(rm);
	}

	private static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String name(Activity a, int i) {
		return text(row(a, i), R.id.reservation_title_tv);
	}

	@Test
	public void stationsSearchDateMapBookAndRouteMap() {
		Activity res = open("10002", "888888");
		// The date defaults to tomorrow and the station to the account's main station, which lists
		// three shifts.
		assertEquals(TOMORROW, label(res, R.id.reservation_date_btn));
		assertEquals("徐家汇", label(res, R.id.reservation_station_show_btn));
		assertEquals(3, list(res).getCount());
		assertEquals("1号线 早班(1/30)", name(res, 0) + text(row(res, 0), R.id.reservation_proportion_tv));
		click(res, R.id.reservation_station_second_btn);
		assertEquals("虹桥火车站", label(res, R.id.reservation_station_show_btn));
		assertEquals(2, list(res).getCount());
		assertEquals("2号线 早班", name(res, 0));
		// A row rendered for the second-station list is kept so it can be passed back later as a
		// recycled convertView.
		View plated = row(res, 0);
		type(res, R.id.reservation_search_et, "园区");
		click(res, R.id.reservation_search_btn);
		assertEquals(1, list(res).getCount());
		assertEquals("园区穿梭巴士 全天", name(res, 0));
		// Binding that recycled view to the search result must set its table-name text to empty,
		// so no stale value from the earlier row survives.
		assertEquals("", text(list(res).getAdapter().getView(0, plated, list(res)), R.id.reservation_tablename_tv));
		click(res, R.id.reservation_date_btn);
		pick(DAY_AFTER);
		assertEquals(DAY_AFTER, label(res, R.id.reservation_date_btn));
		assertEquals(DAY_AFTER + " 07:45", text(row(res, 0), R.id.reservation_time_start_tv));
		click(res, R.id.reservation_station_show_btn);
		Intent pickStation = shadowOf(res).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), pickStation.getComponent().getClassName());
		// The map hands back a station as MAP_SUCCESS with station and locid extras. The list then
		// reloads for that station with four shifts.
		shadowOf(res).receiveResult(pickStation, CommAppConstants.MAP_SUCCESS, new Intent().putExtra("station", "人民广场").putExtra("locid", 1));
		settle();
		assertEquals("人民广场", label(res, R.id.reservation_station_show_btn));
		assertEquals(4, list(res).getCount());
		assertEquals("1号线 晚班", name(res, 1));
		clickIn(row(res, 1), R.id.reservation_comfirm_btn);
		assertEquals("预约成功", toast());
		// After booking, the row's count text reads (1/30).
		assertEquals("(1/30)", text(row(res, 1), R.id.reservation_proportion_tv));
		// Row 3's route map opens MapBusActivity, titled with the route and plate shown in the
		// assertion.
		clickIn(row(res, 3), R.id.listview_item_reservation_ly);
		Intent map = shadowOf(res).getNextStartedActivity();
		assertEquals(MapBusActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("2号线(沪A-20002)", map.getStringExtra("title"));
	}

	@Test
	public void noStationsAndEmptySearch() throws Exception {
		// Registers a fresh account that, as the prompts below show, has no stations set. The
		// screen opens with a prompt to set a main station and refuses the second-station button.
		AppClient.Register("新人", "123456", "20001", "张三", "研发部", "示例公司", "13900000003", 0, 0, "z@example.com", "");
		Activity res = open("20001", "123456");
		assertEquals("未设置主站点，请设置", message());
		click(res, R.id.reservation_station_second_btn);
		assertEquals("未设置次站点", toast());
		click(res, R.id.reservation_search_btn);
		assertEquals("请填写查询字段", toast());
		// The prompt raised on opening is answered only at the end; its positive button starts
		// SettingActivity.
		answer(BUTTON_POSITIVE);
		assertEquals(SettingActivity.class.getName(), started(res));
	}

	@Test
	public void heldShiftIsCancelledForTheNewOneAndAFullShiftAsksFirst() throws Exception {
		// Installs a session for account 10001 so that the ReservationAdd below books under 10001.
		// That booking takes one place on the shift, so once 10002 books it the row reads (2/2).
		CommAppContext.setSessionId(new JSONObject(AppClient.Login("10001", "123456")).getJSONObject("resultValue").getString("sessionid"));
		AppClient.ReservationAdd(2, 201, TOMORROW);
		Activity res = open("10002", "888888");
		click(res, R.id.reservation_station_second_btn);
		clickIn(row(res, 0), R.id.reservation_comfirm_btn);
		// 10002 already holds a shift on the same day, so booking asks whether to cancel it first;
		// after confirming, the raw list JSON must no longer contain shift 101.
		assertEquals("您当天已预约1号线 早班，是否取消该预约并预约此班次？", message());
		answer(BUTTON_POSITIVE);
		assertEquals("预约成功", toast());
		assertEquals("(2/2)", text(row(res, 0), R.id.reservation_proportion_tv));
		assertFalse(AppClient.ReservationMyList().contains("\"shiftid\":101"));
		clickIn(row(res, 0), R.id.reservation_comfirm_btn);
		// Booking the now full shift again asks about exceeding the plan first; confirming then
		// meets the server's already-booked refusal.
		assertEquals("已超过计划人数，是否继续预约？", message());
		answer(BUTTON_POSITIVE);
		assertEquals("您已预约该班次", toast());
	}

	@Test
	public void signedOutGoesToLoginAndFailedRequestToasts() {
		Activity res = open("10002", "888888");
		// A bogus session id makes the station request fail as signed out, which toasts and starts
		// LoginActivity. After the server stops, a search gives the network toast instead.
		CommAppContext.setSessionId("bad");
		click(res, R.id.reservation_station_first_btn);
		assertEquals("未登录或登录已超时，请重新登录", toast());
		assertEquals(LoginActivity.class.getName(), started(res));
		server.stop();
		type(res, R.id.reservation_search_et, "1号线");
		click(res, R.id.reservation_search_btn);
		assertEquals("网络连接失败，请检查网络设置", toast());
	}
}
