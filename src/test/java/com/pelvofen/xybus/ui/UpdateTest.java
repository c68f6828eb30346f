/*
 * Checks the app's version check against the test server. A fresh launch shows no toast or dialog
 * and no pending update, and after login the settings screen shows version 1.0. A check while the
 * server's version matches toasts that the app is current. Raising the server's versionCode makes
 * the same check offer an update, and accepting it downloads the package and starts an installer
 * for it. Once the server is stopped, the check ends in a network-failure toast with no dialog.
 */
package com.pelvofen.xybus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.pelvofen.xybus.AppTestBase;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Version check, download and install. */
public class UpdateTest extends AppTestBase {

	@Test
	public void settingsVersionOffersNewerApkAndOpensInstaller() throws Exception {
		Activity login = launch();
		assertNull(toast());
		assertNull(dialog());
		assertFalse(CommAppContext.isNeedUpdateApk());
		type(login, R.id.login_name_et, "10001");
		type(login, R.id.login_pwd_et, "123456");
		click(login, R.id.login_commit_btn);
		Activity manage = next(login);
		click(manage, R.id.btn_footer_selecter_setting);
		Activity setting = next(manage);
		assertEquals("1.0", ((TextView) setting.findViewById(R.id.setting_main_update_tv)).getText().toString());
		// Clears the dialog Robolectric last recorded, so dialog() afterwards sees only what the
		// version check opens.
		ShadowAlertDialog.reset();
		click(setting, R.id.setting_main_version_ly);
		assertEquals("您当前已经是最新版本", toast());
		assertNull(dialog());

		// Only the server's version changes here, so an offered update comes from the versionCode
		// comparison alone.
		server.setVersionCode("2");
		click(setting, R.id.setting_main_version_ly);
		assertTrue(CommAppContext.isNeedUpdateApk());
		assertEquals("当前版本", shadowOf(dialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		AlertDialog download = dialog();
		// The text reads 100% and the dialog is already closed, so the download finished within
		// the click before these checks.
		assertEquals("100%", ((TextView) download.findViewById(R.id.update_progress_text)).getText().toString());
		assertFalse(download.isShowing());
		Intent install = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file behind the installer's data URI holds exactly the bytes the server serves as
		// xybus.apk, read as UTF-8.
		assertEquals("xybus update package stand-in", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));

		// With the server down, the check fails before any dialog opens and gives the
		// network-failure toast.
		server.stop();
		ShadowAlertDialog.reset();
		click(setting, R.id.setting_main_version_ly);
		assertEquals("网络连接失败，请检查网络设置", toast());
		assertNull(dialog());
	}
}
