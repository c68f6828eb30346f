/*
 * Checks the app's error and JSON layers without going through the UI. It covers SystemException
 * toasts by type and by return code, and JsonTest parsing into a subclass and its failure path.
 * JsonParser is run on real answers from the test server, calling the client methods directly with
 * the session set by hand.
 */
package com.pelvofen.xybus.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Environment;

import com.pelvofen.xybus.AppTestBase;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.BusListItem;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.common.exception.SystemException;
import com.wy.common.AppClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

/** SystemException messages, JsonTest and JsonParser. */
public class ParsingTest extends AppTestBase {

	/**
	 * Smallest JsonTest subclass: one field for the parser to fill.
	 */
	public static class Named extends JsonTest<Named> {
		String name;
	}

	@Test
	public void makeToastMessageByTypeAndCode() {
		// A plain activity only hosts the toasts.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Object[][] types = { { SystemException.network(null), R.string.app_network_not_connected },
				{ SystemException.data(null), R.string.app_data_error }, { SystemException.exc(null), R.string.app_exception },
				{ SystemException.sdCardNotFound(null), R.string.app_sdcard_notfound } };
		for (Object[] t : types) {
			((SystemException) t[0]).makeToast(a);
			// Each exception type shows its own string resource.
			assertEquals(a.getString((Integer) t[1]), toast());
		}
		// Codes without a message of their own, such as "1", and a null code both fall back to
		// 未知错误.
		String[][] codes = { { "0", "网络连接异常，请检查网络！" }, { "2", "验证码无效" }, { "3", "账号被封" }, { "4", "账号未审核" },
				{ "5", "余额不足" }, { "998", "数据解析出错..." }, { "999", "系统繁忙，请稍候再试..." }, { "1", "未知错误" }, { null, "未知错误" } };
		for (String[] c : codes) {
			SystemException.returnCode(c[0]).makeToast(a);
			assertEquals(c[1], toast());
		}
	}

	@Test
	public void jsonTestParsesOrThrowsLoggedDataError() throws Exception {
		assertEquals("a", new Named().getParsedObj("{\"name\":\"a\"}").name);
		assertEquals("b", new Named().getParsedObjList("[{\"name\":\"a\"},{\"name\":\"b\"}]").get(1).name);
		// Mounted storage lets the failure leave a log file; exactly one is expected below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			new Named().getParsedObj("{\"name\":");
			fail();
		} catch (SystemException e) {
			assertEquals(SystemException.TYPE_DATA, e.getType());
		}
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "xybus/Log").list().length);
	}

	@Test
	public void jsonParserReadsEveryServerAnswer() throws Exception {
		// A wrong password comes back as status code 1 with the server's message, not as a failed
		// call.
		CommonStatus wrong = JsonParser.getCommonStatus(AppClient.Login("10002", "x"));
		assertEquals(1, wrong.getResultStatus().getCode());
		assertEquals("账户不存在或密码错误", wrong.getResultStatus().getMessage());
		// Truncated JSON gives null from getCommonStatus instead of an exception.
		assertNull(JsonParser.getCommonStatus("{\"resultStatus\":"));
		// Signs in as 10002 and stores the session for the calls after it.
		CommAppContext.setSessionId(JsonParser.getLoginSuccess(AppClient.Login("10002", "888888")).getResultValue().getSessionid());
		// Tomorrow as an ISO date, yyyy-MM-dd, used for the bus list and the booking.
		String day = LocalDate.now().plusDays(1).toString();

		assertEquals("4", JsonParser.getUserInfoSuccess(AppClient.getInfo()).getInfoItem().getSecondloc());
		assertTrue(JsonParser.getAboutSuccess(AppClient.getAbout()).getAboutItem().getContent().contains("班车预约"));
		List<BusListItem> buses = JsonParser.getBusList(AppClient.getBusList("2", "", day)).getBusList();
		assertEquals(3, buses.size());
		assertEquals(1, buses.get(0).getReservationnum());
		assertEquals("漕河泾开发区", JsonParser.getBusSuccess(AppClient.getBusDetail(1, 101)).getBusSuccess().getLoc().get(2).getLocname());
		assertEquals(6, JsonParser.getStationSuccess(AppClient.getMapStation("陆家嘴")).getStationList().get(0).getId());
		assertEquals(12, JsonParser.getNoticeList(AppClient.getNoticeList(0)).getList().get(0).getId());
		assertTrue(JsonParser.getVersionSuccess(AppClient.getVersion()).getVersionItem().getDownloadURL().endsWith("/xybus.apk"));
		assertEquals("1号线", JsonParser.getReservationList(AppClient.ReservationMyList()).getList().get(0).getRoutename());
		// The answer to adding a reservation is read with getReservationDelete; id 1 is expected.
		assertEquals(1, JsonParser.getReservationDelete(AppClient.ReservationAdd(2, 201, day)).getDeleteItem().getReserveid());
		assertEquals("班车服务", JsonParser.getFeedbackTypeList(AppClient.getDict("1004")).getList().get(0).getName());
		assertEquals(1, JsonParser.getFeedcackList(AppClient.getFeedbackList()).getList().get(0).getReplynum());
		// Switches to the manager account 10001, whose message list holds 12 entries.
		CommAppContext.setSessionId(JsonParser.getLoginSuccess(AppClient.Login("10001", "123456")).getResultValue().getSessionid());
		assertEquals(12, JsonParser.getMessageList(AppClient.getMessageList()).getList().size());
	}
}
