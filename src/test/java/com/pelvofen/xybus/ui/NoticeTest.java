/*
 * Covers the notice list of a logged-in user. notices() reaches it from the footer, scrollToEnd()
 * imitates reaching the bottom so the next page is requested, and title() renders a row from the
 * adapter. One test pages from 10 to 12 rows, gets the no-more toast on a further scroll, then
 * opens a row's picture full screen. The other stops the server and checks that the failed page
 * request leaves the first 10 rows in place.
 */
package com.pelvofen.xybus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvofen.xybus.AppTestBase;
import com.pelvofen.xybus.R;
import com.wy.widget.RemoteImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Notices. */
public class NoticeTest extends AppTestBase {

	private static Activity notices() {
		Activity manage = login("10002", "888888");
		click(manage, R.id.btn_footer_selecter_notice);
		return next(manage);
	}

	private static void scrollToEnd(ListView list) {
		// setSelection alone fires no scroll-state change, so the registered listener is called
		// with SCROLL_STATE_IDLE by hand. Settling before and after lets the selection and the
		// page request finish.
		list.setSelection(list.getCount() - 1);
		settle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.listview_item_notice_title_tv)).getText().toString();
	}

	@Test
	public void noticesPageOnScrollAndOpenPictureFullScreen() {
		ListView list = notices().findViewById(R.id.notice_list);
		assertEquals(10, list.getCount());
		assertEquals("冬季时刻表", title(list, 0));
		scrollToEnd(list);
		assertEquals(12, list.getCount());
		scrollToEnd(list);
		assertEquals("已经没通知了", toast());
		assertEquals(12, list.getCount());
		assertEquals("1号线停靠点调整", title(list, 10));
		// getChildAt counts only laid-out rows, so adapter position 10 is turned into a child
		// index by subtracting the first visible position.
		RemoteImageView picture = list.getChildAt(10 - list.getFirstVisiblePosition()).findViewById(R.id.listview_item_notice_img);
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
		picture.performClick();
		settle();
		Dialog full = ShadowDialog.getLatestDialog();
		assertTrue(full.isShowing());
		RemoteImageView img = full.findViewById(R.id.div_img);
		assertNotNull(img.getDrawable());
		assertEquals(1, pinchFromClose(img), 0.01);
	}

	@Test
	public void nextPageOfflineToastsAndKeepsTheList() {
		ListView list = notices().findViewById(R.id.notice_list);
		server.stop();
		scrollToEnd(list);
		assertEquals("网络连接失败，请检查网络设置", toast());
		assertEquals(10, list.getCount());
	}
}
