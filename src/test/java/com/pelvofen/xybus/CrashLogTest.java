/*
 * Crashes two threads with an uncaught exception and expects log files in the log directory.
 * Starting the app must then upload them: the first report holds the exception, the directory is
 * emptied and every shown dialog is closed.
 */
package com.pelvofen.xybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Crash logs written, then uploaded and deleted by the login screen. */
public class CrashLogTest extends AppTestBase {

	@Test
	public void uncaughtExceptionIsLoggedThenUploadedAndDeleted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int i = 0; i < 2; i++) {
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("crash under test");
			});
			crash.start();
			// join returns only after the dying thread has run its uncaught handler, so the log
			// exists before the check.
			crash.join();
			// The pause keeps the two millisecond-stamped log names apart.
			Thread.sleep(5);
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "xybus/Log");
		assertNotEquals(0, dir.list().length);
		launch();
		assertTrue(server.getErrorReports().get(0).contains("IllegalStateException: crash under test"));
		assertEquals(0, dir.list().length);
		for (Dialog progress : ShadowDialog.getShownDialogs()) {
			assertFalse(progress.isShowing());
		}
	}
}
