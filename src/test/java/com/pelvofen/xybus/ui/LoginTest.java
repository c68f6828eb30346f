/*
 * Checks the start and login flow: where a good login lands and what it stores, the offline
 * warning, and the messages for missing input and failed requests. It also covers remembered
 * credentials together with the push setting, and the double back press that exits from the login
 * screen and from each tab screen.
 */
package com.pelvofen.xybus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.pelvofen.xybus.AppTestBase;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Set;

/** Start and login. */
public class LoginTest extends AppTestBase {

	@Test
	public void startOpensLoginAndLoginOpensMyReservations() {
		Activity next = login("10002", "888888");
		assertEquals(ReservationManageActivity.class, next.getClass());
		// Seed user 10002 still has its initial password, so login warns about it.
		assertEquals("您的密码为初始密码，请尽快修改", toast());
		assertEquals("10002", CommAppContext.getUserInfo().getEmployeeno());
		assertNotEquals("", CommAppContext.getSessionId());
		// The push alias is the employee number; whether the receive tag is set follows the push
		// setting, as the remembered-login test shows.
		assertEquals("10002", JPushInterface.getAlias());
		assertEquals(Set.of("receive", "all"), JPushInterface.getTags());
	}

	@Test
	public void offlineStartWarns() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the start warns that the connection is broken, yet still opens
		// the login screen.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(LoginActivity.class, launch().getClass());
		assertEquals(app.getString(R.string.msg_connect_break), toast());
	}

	@Test
	public void loginChecksAndFailedRequest() {
		Activity login = launch();
		click(login, R.id.login_commit_btn);
		assertEquals("用户名或密码未填写", toast());
		type(login, R.id.login_name_et, "10001");
		type(login, R.id.login_pwd_et, "654321");
		click(login, R.id.login_commit_btn);
		assertEquals("账户不存在或密码错误", toast());
		// With the server gone the request fails; the toast reports it and the login screen stays
		// open.
		server.stop();
		click(login, R.id.login_commit_btn);
		assertEquals("网络连接失败，请检查网络设置", toast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void rememberedLoginPrefillsAndPushFollowsSetting() {
		// Turns push off in the app's preferences before start, so login sets only the all tag.
		RuntimeEnvironment.getApplication().getSharedPreferences("xybus", 0).edit().putBoolean("isNeedPush", false).commit();
		Activity login = launch();
		// Ticks remember-user before logging in; the next start shows the box checked and both
		// fields filled.
		click(login, R.id.login_rember_user_cb);
		type(login, R.id.login_name_et, "10001");
		type(login, R.id.login_pwd_et, "123456");
		click(login, R.id.login_commit_btn);
		assertEquals(ReservationManageActivity.class, next(login).getClass());
		assertEquals(Set.of("all"), JPushInterface.getTags());
		login = launch();
		assertTrue(((CheckBox) login.findViewById(R.id.login_rember_user_cb)).isChecked());
		assertEquals("10001", ((TextView) login.findViewById(R.id.login_name_et)).getText().toString());
		assertEquals("123456", ((TextView) login.findViewById(R.id.login_pwd_et)).getText().toString());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		Activity login = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", toast());
		// After two seconds of looper time the first press has expired, so the next press only
		// warns again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(login.isFinishing());
		// A press right after that one falls within the window and finishes the screen.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(login.isFinishing());
	}

	@Test
	public void backTwiceOnEachTabScreenExits() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// 0 means staying on the screen that login opens; the other values switch tabs first.
		for (int tab : new int[] {0, R.id.btn_footer_selecter_reservation, R.id.btn_footer_selecter_notice, R.id.btn_footer_selecter_setting}) {
			Activity manage = login("10002", "888888");
			Activity screen = manage;
			if (tab != 0) {
				click(manage, tab);
				screen = next(manage);
			}
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertFalse(manage.isFinishing());
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// A double back on any tab screen also finishes the screen login opened.
			assertTrue(manage.isFinishing());
		}
	}
}
