/*
 * Tests the forms reached from settings: profile change with a portrait, profile and password
 * validation order, a password change whose credentials are stored, and the about page. picture()
 * writes a real PNG of a given size and shown() reads back the bitmap an ImageView displays;
 * MessageTest uses both. submit() types one field, presses the form's button and returns the
 * resulting toast. The validation tests pass each check in turn by fixing the field the previous
 * toast named, which fixes the order of the checks.
 */
package com.pelvofen.xybus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelvofen.xybus.AppTestBase;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.server.BusApiServer;
import com.wy.common.AppClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Change profile, change password, about. */
public class SettingFormsTest extends AppTestBase {

	static void picture(File file, int width, int height) throws IOException {
		// Parent directories are created first so a fresh path under external storage can be
		// written. PNG is lossless, so the width and height survive for later assertions.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static Bitmap shown(View parent, int id) {
		// Expects the view to hold a BitmapDrawable; any other drawable fails the cast.
		return ((BitmapDrawable) ((ImageView) parent.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void changedProfileAndPortraitShowInSettings() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity setting = SettingTest.settings("10002", "888888");
		Activity info = SettingTest.open(setting, R.id.setting_main_info_ly);
		type(info, R.id.setting_change_info_info_company_et, "新公司");
		click(info, R.id.setting_change_info_photo_book_btn);
		// getNextStartedActivityForResult gives the chooser intent that receiveResult needs. The
		// inner pick intent's "output" extra names the file the form reads back, so the test
		// writes a 40x30 PNG there before answering.
		Intent chooser = shadowOf(info).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		picture(new File(((Uri) pick.getParcelableExtra("output")).getPath()), 40, 30);
		shadowOf(info).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		click(info, R.id.setting_change_info_complete_btn);
		assertEquals("修改信息成功", toast());
		setting = next(info);
		assertEquals("新公司", SettingTest.text(setting, R.id.setting_main_user_company_tv));
		Bitmap portrait = shown(setting.getWindow().getDecorView(), R.id.setting_main_user_img);
		// The settings page shows the portrait at the 40x30 size it was written.
		assertEquals(40, portrait.getWidth());
		assertEquals(30, portrait.getHeight());
	}

	private static String submit(Activity form, int button, int field, String value) {
		type(form, field, value);
		click(form, button);
		return toast();
	}

	@Test
	public void profileChecksInOrder() throws IOException {
		// A freshly registered account without a main station, so once every other field passes,
		// the last check complains about the main station.
		AppClient.Register("新人", "123456", "20001", "张三", "研发部", "示例公司", "13900000003", 0, 0, "z@example.com", "");
		Activity info = SettingTest.open(SettingTest.settings("20001", "123456"), R.id.setting_main_info_ly);
		int done = R.id.setting_change_info_complete_btn;
		// Each later call first clears or breaks the next field, then restores the one the last
		// toast named. The toasts therefore show the order: department, company, contact, email
		// format, main station.
		assertEquals("请填写部门", submit(info, done, R.id.setting_change_info_info_department_et, ""));
		type(info, R.id.setting_change_info_info_company_et, "");
		assertEquals("请填写公司", submit(info, done, R.id.setting_change_info_info_department_et, "研发部"));
		type(info, R.id.setting_change_info_info_phone_et, "");
		assertEquals("请填写联系方式", submit(info, done, R.id.setting_change_info_info_company_et, "示例公司"));
		type(info, R.id.setting_change_info_info_email_et, "li@example");
		assertEquals("邮箱格式不正确", submit(info, done, R.id.setting_change_info_info_phone_et, "13900000002"));
		assertEquals("主站点不能为空", submit(info, done, R.id.setting_change_info_info_email_et, "li@example.com"));
	}

	private static Activity password() {
		return SettingTest.open(SettingTest.settings("10002", "888888"), R.id.setting_main_change_pwd_ly);
	}

	@Test
	public void changedPasswordIsStoredForTheNextLogin() {
		Activity pwd = password();
		type(pwd, R.id.setting_change_pwd_old_et, "888888");
		type(pwd, R.id.setting_change_pwd_et, "654321");
		type(pwd, R.id.setting_change_pwd_confirm_et, "654321");
		click(pwd, R.id.setting_change_pwd_complete_btn);
		assertEquals("密码更改成功", toast());
		// After a successful change the form returns to SettingActivity. A relaunched login screen
		// is prefilled with the job number and the new password, and logging in with them
		// succeeds.
		assertEquals(SettingActivity.class, next(pwd).getClass());
		Activity login = launch();
		assertEquals("10002", SettingTest.text(login, R.id.login_name_et));
		assertEquals("654321", SettingTest.text(login, R.id.login_pwd_et));
		click(login, R.id.login_commit_btn);
		assertEquals(ReservationManageActivity.class, next(login).getClass());
	}

	@Test
	public void passwordChecksInOrderThenServerAnswers() {
		Activity pwd = password();
		int done = R.id.setting_change_pwd_complete_btn;
		// Old password empty, then new empty, new too short (5), confirm empty, and a mismatch.
		// Then the default password is refused as the new one, and old password 000000 is refused
		// by the server.
		assertEquals("请填写原始密码", submit(pwd, done, R.id.setting_change_pwd_old_et, ""));
		assertEquals("请填写新密码", submit(pwd, done, R.id.setting_change_pwd_old_et, "000000"));
		assertEquals("新密码长度未符合要求", submit(pwd, done, R.id.setting_change_pwd_et, "12345"));
		assertEquals("请确认新密码", submit(pwd, done, R.id.setting_change_pwd_et, "123456"));
		assertEquals("请确认两次密码填写相同", submit(pwd, done, R.id.setting_change_pwd_confirm_et, "123457"));
		type(pwd, R.id.setting_change_pwd_et, "888888");
		assertEquals("新密码不能为默认密码", submit(pwd, done, R.id.setting_change_pwd_confirm_et, "888888"));
		type(pwd, R.id.setting_change_pwd_et, "123456");
		assertEquals("原密码不正确", submit(pwd, done, R.id.setting_change_pwd_confirm_et, "123456"));
		// The server restarts on the same port, so the client still reaches it, but as the toast
		// shows the earlier session is no longer accepted and the form moves to LoginActivity.
		int port = server.getPort();
		server.stop();
		server = BusApiServer.start(port);
		assertEquals("未登录或登录已超时，请重新登录", submit(pwd, done, R.id.setting_change_pwd_old_et, "888888"));
		assertEquals(LoginActivity.class, next(pwd).getClass());
	}

	@Test
	public void aboutShowsTheServersHtml() {
		Activity about = SettingTest.open(SettingTest.settings("10002", "888888"), R.id.setting_main_about_ly);
		// The shadow records the last loadDataWithBaseURL call, so the server's HTML and its mime
		// type and encoding can be checked directly.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) about.findViewById(R.id.setting_about_wb)).getLastLoadDataWithBaseURL();
		assertTrue(page.data.contains("<p>客服电话：13800000000</p>"));
		assertEquals("text/html", page.mimeType);
		assertEquals("UTF-8", page.encoding);
		// Closing the about page while it loads must leave no loading dialog behind.
		assertFalse(loadingLeftAfterClose(SettingAboutActivity.class));
	}
}
