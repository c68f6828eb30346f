/*
 * Drives the manager's notice screens from start to finish. publish() logs in through SettingTest
 * and opens the publish form from the settings page. pick() hands an album picture back to a form
 * through a faked content resolver, and row()/title() render list rows straight from the adapter.
 * The main test publishes a notice with a picture, edits it with a larger picture, deletes the
 * next row, then publishes again from the list header and resumes the list to see it refresh. The
 * other tests cover closing the list while it loads and the form's field checks.
 */
package com.pelvofen.xybus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvofen.xybus.AppTestBase;
import com.pelvofen.xybus.R;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

/** Manager notices. */
public class MessageTest extends AppTestBase {

	private static Activity publish() {
		// Account 10001 is used because the next assertion requires its settings page to show the
		// message entry; if that row is hidden, the test fails before trying to open it.
		Activity setting = SettingTest.settings("10001", "123456");
		assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_main_message_ly).getVisibility());
		return SettingTest.open(setting, R.id.setting_main_message_ly);
	}

	private static View row(ListView list, int position) {
		// Passing null as convertView builds a fresh row from current adapter data, even when the
		// ListView has not laid out its children again.
		return list.getAdapter().getView(position, null, list);
	}

	private static String title(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.listview_item_message_title_tv)).getText().toString();
	}

	private static void pick(Activity form, File album) {
		// The chooser intent must be captured after the click, and the cursor must be registered
		// before the result is delivered, so that any query the form makes on the returned URI
		// finds it.
		click(form, R.id.setting_message_photo_book_btn);
		Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://album/images/7");
		// This fake cursor answers every column lookup with index 0, claims a first row, and
		// returns the album file's path for any column, so whichever column the form reads yields
		// that path.
		shadowOf(form.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return album.getPath();
			}
		});
		shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Test
	public void managerPublishesWithPictureEditsAndDeletesNotices() throws IOException {
		// Picture files live under external storage, so it is marked mounted before the album file
		// is written or read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity publish = publish();
		type(publish, R.id.setting_message_title_et, "班车临时停运");
		type(publish, R.id.setting_message_content_et, "明天停运一天。");
		File album = new File(Environment.getExternalStorageDirectory(), "DCIM/bus.png");
		// A 40x30 PNG; the width check on the first laid-out row later shows it displayed at its
		// original 40 pixels.
		SettingFormsTest.picture(album, 40, 30);
		pick(publish, album);
		click(publish, R.id.setting_message_complete_btn);
		assertEquals("发布成功", toast());

		Activity mine = next(publish);
		ListView list = mine.findViewById(R.id.setting_message_list);
		// The new notice is at row 0. It is one of 13 rows, so the server already held 12, and the
		// count drops back to 12 after the delete below.
		assertEquals(13, list.getCount());
		assertEquals("班车临时停运", title(list, 0));
		assertEquals(40, SettingFormsTest.shown(list.getChildAt(0), R.id.listview_item_message_img).getWidth());
		list.getChildAt(0).findViewById(R.id.listview_item_message_img).performClick();
		settle();
		// A pinch from the closest distance should leave the full-screen image at scale 1, within
		// 0.01.
		assertEquals(1, pinchFromClose(ShadowDialog.getLatestDialog().findViewById(R.id.div_img)), 0.01);

		row(list, 0).findViewById(R.id.listview_item_message_alter_ly).performClick();
		Activity edit = next(mine);
		assertEquals("班车临时停运", SettingTest.text(edit, R.id.setting_message_title_et));
		// The same album file is rewritten at 1600x1600; the edit form's preview then holds a
		// bitmap 800 wide, so the picture is halved before display.
		SettingFormsTest.picture(album, 1600, 1600);
		pick(edit, album);
		assertEquals(800, SettingFormsTest.shown(edit.getWindow().getDecorView(), R.id.setting_message_photo_img).getWidth());
		type(edit, R.id.setting_message_title_et, "班车临时停运通知");
		click(edit, R.id.setting_message_complete_btn);
		assertEquals("修改成功", toast());
		assertTrue(edit.isFinishing());

		// Deletes row 1, not the edited notice at row 0; afterwards row 0 is the renamed notice
		// and row 1 is the next older one.
		row(list, 1).findViewById(R.id.listview_item_message_delete_ly).performClick();
		assertEquals("是否删除通知", shadowOf(dialog()).getMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("删除成功", toast());
		assertEquals(12, list.getCount());
		assertEquals("班车临时停运通知", title(list, 0));
		assertEquals("国庆节班车安排", title(list, 1));

		// Publishes once more from the list's header button. A fresh list opened after the form
		// finishes counts 13, but the original list only shows the new title after its onResume
		// runs, so the test calls it directly and settles.
		Activity again = SettingTest.open(mine, R.id.header_feedbcak_btn);
		type(again, R.id.setting_message_title_et, "春节班车安排");
		type(again, R.id.setting_message_content_et, "春节停运七天。");
		click(again, R.id.setting_message_complete_btn);
		assertTrue(again.isFinishing());
		assertEquals(13, ((ListView) next(again).findViewById(R.id.setting_message_list)).getCount());
		new Instrumentation().callActivityOnResume(mine);
		settle();
		assertEquals("春节班车安排", title(list, 0));
	}

	@Test
	public void myNoticesClosedWhileLoadingLeaveNoDialog() {
		publish();
		// Closing the list activity while its load is in flight must leave no loading dialog
		// behind.
		assertFalse(loadingLeftAfterClose(SettingMessageListActivity.class));
	}

	@Test
	public void publishChecksTitleThenContent() {
		Activity publish = publish();
		// An empty title is reported first; the content check only fires once a title is present.
		click(publish, R.id.setting_message_complete_btn);
		assertEquals("请填写标题", toast());
		type(publish, R.id.setting_message_title_et, "班车临时停运");
		click(publish, R.id.setting_message_complete_btn);
		assertEquals("请填写内容", toast());
	}
}
