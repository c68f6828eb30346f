/*
 * Drives the feedback screens as user 10002. It sends a form, lists the user's own feedback, opens
 * a thread with replies and adds one. It also checks that an empty or newline-only title, content
 * and reply are rejected. Screens are reached through SettingTest's helpers and read row by row
 * through their adapters.
 */
package com.pelvofen.xybus.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvofen.xybus.AppTestBase;
import com.pelvofen.xybus.R;

import org.junit.Test;

/** Feedback. */
public class FeedbackTest extends AppTestBase {

	/**
	 * Builds the row fresh from the adapter and reads one TextView. A view that is not visible
	 * reads as "-", so a hidden reply count shows as "-".
	 */
	private static String row(AdapterView<?> list, int position, int id) {
		View view = list.getAdapter().getView(position, null, list).findViewById(id);
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "-";
	}

	private static Activity form() {
		return SettingTest.open(SettingTest.settings("10002", "888888"), R.id.setting_main_feedback_ly);
	}

	@Test
	public void feedbackFormListAndThreadWithReply() {
		Activity form = form();
		Spinner types = form.findViewById(R.id.setting_feedback_main_type_sp);
		assertEquals(4, types.getCount());
		assertEquals("班车服务", row(types, 0, R.id.listview_item_feedback_type_tv));
		types.setSelection(1);
		// Idling runs any work the selection change posted before the form is sent.
		shadowOf(Looper.getMainLooper()).idle();
		type(form, R.id.setting_feedback_main_title_et, "站点太远");
		type(form, R.id.setting_feedback_main_content_et, "希望在漕河泾加一站");
		click(form, R.id.setting_feedback_main_complete_btn);
		assertEquals("意见反馈成功", toast());
		assertEquals(SettingActivity.class, next(form).getClass());

		Activity mine = SettingTest.open(form, R.id.header_feedbcak_btn);
		ListView list = mine.findViewById(R.id.setting_feedfack_list_lv);
		assertEquals(2, list.getCount());
		// The new entry comes first, with the type chosen in the spinner, 线路站点, and no reply count
		// shown.
		assertEquals("站点太远 线路站点 -", row(list, 0, R.id.feedback_list_name_tv) + " " + row(list, 0, R.id.feedback_list_type_tv) + " " + row(list, 0, R.id.feedback_list_replynum_tv));
		assertEquals("早班车太挤 1", row(list, 1, R.id.feedback_list_name_tv) + " " + row(list, 1, R.id.feedback_list_replynum_tv));

		// The click goes to the row's container view, which opens the thread.
		list.getAdapter().getView(1, null, list).findViewById(R.id.feedback_list_main_ry).performClick();
		Activity thread = next(mine);
		ListView replies = thread.findViewById(R.id.setting_feedback_detail_list_lv);
		assertEquals(2, replies.getCount());
		assertEquals("已安排评估，下月起视情况加车。", row(replies, 1, R.id.feedback_detail_content_tv));
		// Rows label the time by author: 回复时间 for replies, 提问时间 for the user's own posts.
		assertEquals("回复时间：", row(replies, 1, R.id.feedback_detail_time_type_tv));
		type(thread, R.id.setting_feedback_detail_content_et, "谢谢");
		click(thread, R.id.setting_feedback_detail_complete_btn);
		assertEquals("意见反馈成功", toast());
		assertEquals(3, replies.getCount());
		assertEquals("谢谢", row(replies, 2, R.id.feedback_detail_content_tv));
		assertEquals("提问时间：", row(replies, 2, R.id.feedback_detail_time_type_tv));
		// The reply box is emptied after a successful send.
		assertEquals("", SettingTest.text(thread, R.id.setting_feedback_detail_content_et));
	}

	@Test
	public void feedbackAndReplyNeedText() {
		Activity form = form();
		click(form, R.id.setting_feedback_main_complete_btn);
		assertEquals("请填写标题", toast());
		type(form, R.id.setting_feedback_main_title_et, "站点太远");
		// Newline-only content counts as empty.
		type(form, R.id.setting_feedback_main_content_et, "\n\n");
		click(form, R.id.setting_feedback_main_complete_btn);
		assertEquals("请填写内容", toast());
		ListView list = SettingTest.open(form, R.id.header_feedbcak_btn).findViewById(R.id.setting_feedfack_list_lv);
		list.getAdapter().getView(0, null, list).findViewById(R.id.feedback_list_main_ry).performClick();
		// next is called on the form yet gets the thread the list opened, since started intents
		// are recorded for the whole app.
		Activity thread = next(form);
		type(thread, R.id.setting_feedback_detail_content_et, "\n");
		click(thread, R.id.setting_feedback_detail_complete_btn);
		assertEquals("请填写反馈内容", toast());
		// The rejected reply is not added: the thread still has two rows.
		assertEquals(2, ((ListView) thread.findViewById(R.id.setting_feedback_detail_list_lv)).getCount());
	}
}
