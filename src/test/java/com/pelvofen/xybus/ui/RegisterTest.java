/*
 * Exercises the registration form reached from the login screen. Native graphics mode is used so
 * that real JPEG files written to disk decode. openRegister runs before each test and keeps both
 * activities in fields, and pickStation answers the map activity with a station name and a
 * location id. One test fills the form, takes an album portrait, registers, logs in and checks the
 * stored user. The other walks the validation toasts in order, takes the camera-then-crop path,
 * and ends with the server refusing a duplicate and then a network failure.
 */
package com.pelvofen.xybus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvofen.xybus.AppTestBase;
import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

/** Register; pictures decode in native graphics. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest extends AppTestBase {
	/**
	 * Set by openRegister before each test; the first test later points it at the login activity
	 * reached after registering.
	 */
	private Activity login;
	private Activity register;

	@Before
	public void openRegister() {
		// Portrait files are written to external storage, so it must report mounted before the
		// form is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login = launch();
		click(login, R.id.login_register_btn);
		register = next(login);
	}

	@Test
	public void registerWithStationsAndAlbumPortraitThenLogin() throws Exception {
		// The values pair by index with the ids below; both password fields hold the same six
		// characters.
		String[] form = { "abcdef", "abcdef", "20001", "王五", "IT", "XY", "13800000000", "w5@xy.com" };
		int[] ids = { R.id.register_info_pwd_et, R.id.register_info_pwd_confirm_et, R.id.register_info_jobnumber_et,
				R.id.register_info_name_et, R.id.register_info_department_et, R.id.register_info_company_et,
				R.id.register_info_phone_et, R.id.register_info_email_et };
		for (int i = 0; i < ids.length; i++) {
			type(register, ids[i], form[i]);
		}
		// The first station is returned with locid 1 and the second with 6. After login they read
		// back as firstloc 1 and as secondloc "6", a string.
		pickStation(R.id.register_place_select_first_btn, "人民广场", 1);
		pickStation(R.id.register_place_select_second_btn, "陆家嘴", 6);
		assertEquals("人民广场", ((TextView) register.findViewById(R.id.register_place_select_first_tv)).getText().toString());
		assertEquals("陆家嘴", ((TextView) register.findViewById(R.id.register_place_select_second_tv)).getText().toString());
		click(register, R.id.register_photo_book_btn);
		// The album button starts a chooser whose wrapped EXTRA_INTENT carries an EXTRA_OUTPUT
		// file URI. The test writes a 200x200 JPEG to that path and returns RESULT_OK with an
		// empty intent, so the portrait can only come from that file.
		Intent chooser = shadowOf(register).getNextStartedActivity();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri crop = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(crop.getPath())) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(register).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		assertNotNull(((ImageView) register.findViewById(R.id.register_user_photo_img)).getDrawable());
		click(register, R.id.register_complete_btn);
		assertEquals("注册成功！", toast());

		login = next(register);
		assertEquals(LoginActivity.class, login.getClass());
		type(login, R.id.login_name_et, "20001");
		type(login, R.id.login_pwd_et, "abcdef");
		click(login, R.id.login_commit_btn);
		assertEquals(ReservationManageActivity.class, next(login).getClass());
		assertEquals("王五", CommAppContext.getUserInfo().getRealname());
		assertEquals(1, CommAppContext.getUserInfo().getFirstloc());
		assertEquals("6", CommAppContext.getUserInfo().getSecondloc());
		// A non-empty icon after login shows that the portrait went up with the registration.
		assertNotEquals("", CommAppContext.getUserInfo().getIcon());
	}

	@Test
	public void formChecksInOrderCameraPortraitAndRefusals() {
		// Each step is {field id, value, expected toast}. Id 0 types nothing, a negative id picks
		// a main station instead of typing, and a positive id types the value before submitting.
		// The order shows the checks: password presence, then password length (5 is too short),
		// confirm presence, confirm length, job number, name, department, company, contact,
		// password match, main station, and finally the default-password refusal.
		Object[][] steps = { { 0, "", "请填写密码" }, { R.id.register_info_pwd_et, "12345", "填写密码长度未符合要求" },
				{ R.id.register_info_pwd_et, "888888", "请确认密码" }, { R.id.register_info_pwd_confirm_et, "12345", "确认密码长度未符合要求" },
				{ R.id.register_info_pwd_confirm_et, "888889", "请填写工号" }, { R.id.register_info_jobnumber_et, "10002", "请填写真实姓名" },
				{ R.id.register_info_name_et, "李四", "请填写部门" }, { R.id.register_info_department_et, "IT", "请填写公司" },
				{ R.id.register_info_company_et, "XY", "请填写联系方式" }, { R.id.register_info_phone_et, "138", "请确认两次密码填写相同" },
				{ R.id.register_info_pwd_confirm_et, "888888", "请选取主站点" }, { -1, "", "密码不能为默认密码" } };
		for (Object[] step : steps) {
			int id = (Integer) step[0];
			if (id > 0) {
				type(register, id, (String) step[1]);
			} else if (id < 0) {
				pickStation(R.id.register_place_select_first_btn, "徐家汇", 2);
			}
			click(register, R.id.register_complete_btn);
			assertEquals(step[2], toast());
		}
		// A new non-default password clears the last refusal and exposes the email format check.
		type(register, R.id.register_info_pwd_et, "abcdef");
		type(register, R.id.register_info_pwd_confirm_et, "abcdef");
		type(register, R.id.register_info_email_et, "li4@xy");
		click(register, R.id.register_complete_btn);
		assertEquals("邮箱格式不正确", toast());

		// On the camera path, the camera result comes back with no data and the form then starts a
		// separate crop activity; the portrait is taken from the bitmap in the crop result's
		// "data" extra.
		click(register, R.id.register_photo_make_btn);
		Intent camera = shadowOf(register).getNextStartedActivity();
		shadowOf(register).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(register).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(register).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		assertNotNull(((ImageView) register.findViewById(R.id.register_user_photo_img)).getDrawable());

		// Once the form is valid, job number 10002 already exists on the test server, so
		// registration is refused. After the server stops, the same submit gives the network
		// failure toast.
		type(register, R.id.register_info_email_et, "li4@xy.com");
		click(register, R.id.register_complete_btn);
		assertEquals("账户已存在", toast());
		server.stop();
		click(register, R.id.register_complete_btn);
		assertEquals("网络连接失败，请检查网络设置", toast());
	}

	private void pickStation(int button, String station, int locid) {
		click(register, button);
		Intent map = shadowOf(register).getNextStartedActivity();
		// The station button must start MapActivity. The reply uses MAP_SUCCESS as the result
		// code, with the station and locid extras the form reads.
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		shadowOf(register).receiveResult(map, CommAppConstants.MAP_SUCCESS, new Intent().putExtra("station", station).putExtra("locid", locid));
	}
}
