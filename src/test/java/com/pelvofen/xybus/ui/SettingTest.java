/*
 * Runs the settings screen under Robolectric and checks what it shows and starts. Each test
 * reaches settings through login and the footer, then presses views and asserts on texts,
 * drawables, preferences, the push alias and tags, dialogs and started intents. Both tests share
 * the package-visible helpers open, settings and text. The offline-map test relies on map and
 * press, which click and then idle the main looper for a set time before reading the map button
 * and tip. The offline map keeps its progress in static fields, so download state carries across
 * screens within one process.
 */
package com.pelvofen.xybus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.pelvofen.xybus.AppTestBase;
import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.R;

import org.junit.Test;

import java.time.Duration;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/** Settings. */
public class SettingTest extends AppTestBase {

	/**
	 * Clicks the view and returns whatever next gives for the source activity; the tests use it to
	 * move between footer tabs.
	 */
	static Activity open(Activity from, int id) {
		click(from, id);
		return next(from);
	}

	static Activity settings(String no, String pwd) {
		return open(login(no, pwd), R.id.btn_footer_selecter_setting);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Keeps only the short class name of the next started intent, such as ".ui.NoticeActivity".
	 * Robolectric removes that intent from its queue, so checks made one after another each see
	 * only their own start.
	 */
	private static String opens(Activity activity, int id) {
		click(activity, id);
		return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
	}

	/**
	 * Gives the resource id the push switch's background was made from, so it can be compared with
	 * setting_switch_on or setting_switch_off.
	 */
	private static int switchImage(Activity setting) {
		return shadowOf(setting.findViewById(R.id.setting_main_push_img).getBackground()).getCreatedFromResId();
	}

	@Test
	public void settingsShowProfileSwitchPushCallAndOpenTabs() {
		Activity setting = settings("10002", "888888");
		assertEquals("李明", text(setting, R.id.setting_main_user_name_tv));
		assertEquals("示例公司", text(setting, R.id.setting_main_user_company_tv));
		assertEquals(View.GONE, setting.findViewById(R.id.setting_main_message_ly).getVisibility());
		// Push starts enabled for this user, so the tags include receive. Switching it off leaves
		// only all, and the alias stays the employee number.
		assertEquals(Set.of("receive", "all"), JPushInterface.getTags());
		click(setting, R.id.setting_main_push_img);
		assertEquals(R.drawable.setting_switch_off, switchImage(setting));
		// The switch is stored under isNeedPush in the xybus preferences. The default of true
		// means a missing key would read as on, so reading false proves a write happened.
		assertFalse(setting.getSharedPreferences("xybus", 0).getBoolean("isNeedPush", true));
		assertEquals(Set.of("all"), JPushInterface.getTags());
		assertEquals("10002", JPushInterface.getAlias());

		click(setting, R.id.setting_main_phone_tv);
		assertEquals("是否拨打客服电话？", shadowOf(dialog()).getMessage());
		// Accepting the dialog should start a call intent to the customer-service number rather
		// than only dial it.
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + CommAppConstants.CUSTOMER_SERVICE_TEL, call.getDataString());

		// Each opens call removes the intent it reads, so the three tab checks and the logout
		// check don't see each other's starts.
		assertEquals(".ui.ReservationManageActivity", opens(setting, R.id.btn_footer_selecter_manage));
		assertEquals(".ui.ReservationActivity", opens(setting, R.id.btn_footer_selecter_reservation));
		assertEquals(".ui.NoticeActivity", opens(setting, R.id.btn_footer_selecter_notice));
		assertEquals(".ui.LoginActivity", opens(setting, R.id.setting_main_logout_btn));

		// Logging in again shows the choice persisted: the tags are still only all and the switch
		// is off until pressed, which restores receive.
		setting = settings("10002", "888888");
		assertEquals(Set.of("all"), JPushInterface.getTags());
		assertEquals(R.drawable.setting_switch_off, switchImage(setting));
		click(setting, R.id.setting_main_push_img);
		assertEquals(R.drawable.setting_switch_on, switchImage(setting));
		assertEquals(Set.of("receive", "all"), JPushInterface.getTags());
	}

	/**
	 * Moves the main looper's clock forward by waitMs, which runs delayed posts such as the map's
	 * 100 ms progress steps. It then joins the button and tip texts with a space, so an empty tip
	 * gives, for example, "下载 ".
	 */
	private static String map(Activity setting, long waitMs) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
		return text(setting, R.id.setting_main_map_download_btn) + " " + text(setting, R.id.setting_main_map_tip_tv);
	}

	private static String press(Activity setting, long waitMs) {
		click(setting, R.id.setting_main_map_download_btn);
		return map(setting, waitMs);
	}

	@Test
	public void offlineMapDownloadsPausesContinuesUpdatesAndDeletes() {
		Activity setting = settings("10001", "123456");
		// Progress is static and may remain from an earlier run in the same process. Up to three
		// presses, each with 2 s of idling, try to bring the button back to its download state
		// before the sequence starts.
		for (int i = 0; i < 3 && !map(setting, 0).equals("下载 "); i++) {
			press(setting, 2000);
		}
		// Start sets progress to 0 and posts a step every 100 ms, so idling 350 ms runs three
		// steps: 0 → 30%.
		assertEquals("暂停 已下载 : 30%", press(setting, 350));
		// Pausing removes the pending step, so 1000 ms of idling leaves the progress at 30%.
		assertEquals("继续 已下载 : 30%", press(setting, 1000));
		// Continuing posts a new step 100 ms later, so 200 ms runs two steps: 30 → 50%.
		assertEquals("暂停 已下载 : 50%", press(setting, 200));
		// Five more steps reach 100, where the step stops reposting itself, and the button turns
		// to delete.
		assertEquals("删除 下载完成", map(setting, 1000));

		// A newer version is reported only to a later init, and only when the map is complete, so
		// settings is reopened by way of the notice tab.
		MKOfflineMap.publishNewVersion();
		Activity notice = open(setting, R.id.btn_footer_selecter_notice);
		setting = open(notice, R.id.btn_footer_selecter_setting);
		assertEquals("更新 下载完成", map(setting, 0));
		// Reaching 20% after 250 ms means two steps from 0, not from the finished 100, so updating
		// restarts the download.
		assertEquals("更新 已下载 : 20%", press(setting, 250));
		assertEquals("删除 下载完成", map(setting, 1000));
		assertEquals("下载 ", press(setting, 0));
		assertEquals("删除成功", toast());
		// After delete and a fresh download, 150 ms runs one step: 10%.
		assertEquals("暂停 已下载 : 10%", press(setting, 150));
		new Instrumentation().callActivityOnDestroy(setting);
		// Without the destroy, 1000 ms would run ten more steps to 100%. The unchanged 10% shows
		// the screen no longer receives progress.
		assertEquals("暂停 已下载 : 10%", map(setting, 1000));
	}
}
