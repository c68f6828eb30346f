/*
 * Shows the server's list of notice messages and can delete one by id, reloading the list after
 * each delete. Every onResume builds a new adapter and an empty backing list, then starts a list
 * request. MessageAsyncTask shows a progress dialog, calls AppClient off the main thread, then
 * reads the JSON status code in onPostExecute to refill the list, reload after a delete, open
 * LoginActivity, or show a toast. The task, list view, adapter and data list are static, so the
 * static SMrefresh and SMdelete and every task use whatever the latest onResume created.
 */
package com.pelvofen.xybus.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.adapter.MessageAdapter;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.bean.MessageListItem;
import com.pelvofen.xybus.common.JsonParser;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;

import java.util.ArrayList;

public class SettingMessageListActivity extends BaseActivity {
	private Button btn_footer_manage;
	private Button btn_footer_notice;
	private Button btn_footer_reservation;
	private Button btn_footer_setting;
	private TextView tv_header_title;
	private RelativeLayout ly_header_back;
	private Button btn_header_change;

	/**
	 * Holds the most recently started task; each SMrefresh or SMdelete call replaces it, so an
	 * earlier task that is still running is no longer referenced here.
	 */
	static MessageAsyncTask messageAsyncTask;
	/**
	 * These are static so the static task can reach them from onPostExecute; onResume replaces all
	 * three each time.
	 */
	private static ListView lv_list;
	private static MessageAdapter adapter;
	private static ArrayList<MessageListItem> dataList;

	@Override
	public void initView() {
		tv_header_title = (TextView) findViewById(R.id.header_title_tv);
		ly_header_back = (RelativeLayout) findViewById(R.id.header_back_rl);
		btn_footer_manage = (Button) findViewById(R.id.btn_footer_selecter_manage);
		btn_footer_notice = (Button) findViewById(R.id.btn_footer_selecter_notice);
		btn_footer_reservation = (Button) findViewById(R.id.btn_footer_selecter_reservation);
		btn_footer_setting = (Button) findViewById(R.id.btn_footer_selecter_setting);
		btn_header_change = (Button) findViewById(R.id.header_feedbcak_btn);
		// The footer's setting button gets the selected background to mark it as the current tab.
		tv_header_title.setText("通知公告");
		btn_header_change.setText("发布通知");
		btn_footer_setting.setBackgroundResource(R.drawable.footer_setting_selected);
		ly_header_back.setVisibility(View.VISIBLE);
		btn_header_change.setVisibility(View.VISIBLE);
		// All six clickable views share one listener class, which picks its target screen by view
		// id.
		btn_header_change.setOnClickListener(new settingOnClick());
		ly_header_back.setOnClickListener(new settingOnClick());
		btn_footer_manage.setOnClickListener(new settingOnClick());
		btn_footer_notice.setOnClickListener(new settingOnClick());
		btn_footer_reservation.setOnClickListener(new settingOnClick());
		btn_footer_setting.setOnClickListener(new settingOnClick());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here means each return to this screen starts from an empty list until
		// SMrefresh's result arrives.
		lv_list = (ListView) findViewById(R.id.setting_message_list);
		adapter = new MessageAdapter(SettingMessageListActivity.this);
		dataList = new ArrayList<MessageListItem>();
		adapter.setList(dataList);
		lv_list.setAdapter(adapter);
		SMrefresh(SettingMessageListActivity.this);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting_message_list);

	}

	@Override
	protected void onDestroy() {
		// 关闭时取消本界面仍在进行的请求并关闭其对话框
		if (messageAsyncTask != null && messageAsyncTask.context == this) {
			// The dialog is dismissed here directly because onCancelled only runs after the
			// background call returns.
			messageAsyncTask.cancel(true);
			messageAsyncTask.progress.dismiss();
		}
		super.onDestroy();
	}

	private class settingOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// isback selects the reverse slide animation for moves that go back to the settings
			// screen.
			boolean isback = false;
			Class<?> clazz = null;

			switch (v.getId()) {
			case R.id.btn_footer_selecter_manage:
				clazz = ReservationManageActivity.class;
				break;
			case R.id.btn_footer_selecter_reservation:
				clazz = ReservationActivity.class;
				break;
			case R.id.btn_footer_selecter_notice:
				clazz = NoticeActivity.class;
				// The setting button falls through to default, leaving clazz null, so tapping the
				// current tab does nothing.
				break;
			case R.id.header_back_rl:
				// Both the back area and the publish button open SettingMessageActivity with the
				// back animation; this activity is not finished here.
				clazz = SettingMessageActivity.class;
				isback = true;
				break;
			case R.id.header_feedbcak_btn:
				clazz = SettingMessageActivity.class;
				isback = true;
				break;
			default:
				break;
			}

			if (clazz != null) {
				Intent intent = new Intent();
				intent.setClass(SettingMessageListActivity.this, clazz);
				SettingMessageListActivity.this.startActivity(intent);
				if (isback) {
					SettingMessageListActivity.this.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_right_out);
				} else {
					SettingMessageListActivity.this.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		// Back finishes with the back-style animation; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private static void SMrefresh(Context context) {
		// The id argument is ignored for list requests.
		messageAsyncTask = new MessageAsyncTask(context, CommAppConstants.TYPE_MESSAGE_LIST, 0);
		messageAsyncTask.execute();
	}

	public static void SMdelete(Context context, int id) {
		messageAsyncTask = new MessageAsyncTask(context, CommAppConstants.TYPE_MESSAGE_DELETE, id);
		messageAsyncTask.execute();
	}

	static class MessageAsyncTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progress;
		private Context context;
		private int type;
		private boolean isCancel = false;
		private String results;
		private int id;

		/**
		 * id is stored only for delete requests and stays 0 otherwise.
		 */
		public MessageAsyncTask(Context context, int type, int id) {
			this.context = context;
			this.type = type;
			if (type == CommAppConstants.TYPE_MESSAGE_DELETE) {
				this.id = id;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If type matches neither constant, results stays null and onPostExecute shows the
				// network-failure toast.
				if (type == CommAppConstants.TYPE_MESSAGE_LIST) {
					results = AppClient.getMessageList();
				} else if (type == CommAppConstants.TYPE_MESSAGE_DELETE) {
					results = AppClient.deleteMessage(id);
				}
			} catch (Exception e) {
				// FAILED marks a failed request
				type = CommAppConstants.FAILED;
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// onPostExecute checks this flag and returns at once when it is set.
			isCancel = true;
			progress.dismiss();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isCancel) {
				return;
			}
			progress.dismiss();
			// A thrown exception or a null response both end in the network-failure toast below.
			if (type != CommAppConstants.FAILED && results != null) {
				CommonStatus commonstatus = JsonParser.getCommonStatus(results);
				// Code 0 means success. For example, a successful delete shows a toast and starts
				// a new list task, which replaces messageAsyncTask.
				if (commonstatus.getResultStatus().getCode() == 0) {
					if (type == CommAppConstants.TYPE_MESSAGE_LIST) {
						// The same list object the adapter holds is cleared and refilled, so
						// notifyDataSetChanged is enough to redraw it.
						dataList.clear();
						dataList.addAll(JsonParser.getMessageList(results).getList());
						adapter.notifyDataSetChanged();
					} else if (type == CommAppConstants.TYPE_MESSAGE_DELETE) {
						AppUIHelper.ToastMessageMiddle(context, "删除成功");
						SettingMessageListActivity.SMrefresh(context);
					}
				} else if (commonstatus.getResultStatus().getCode() == -2) {
					// 重新登录
					AppUIHelper.ToastMessageMiddle(context, commonstatus.getResultStatus().getMessage());
					// Code -2 sends the user to LoginActivity; the cast to Activity below requires
					// the context to be an Activity.
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				} else {
					AppUIHelper.ToastMessageMiddle(context, commonstatus.getResultStatus().getMessage());
				}
			} else {
				AppUIHelper.ToastMessageMiddle(context, "网络连接失败，请检查网络设置");
			}
		}

		@Override
		protected void onPreExecute() {
			// The dialog is bound to the task's context and appears before the background call
			// starts.
			progress = ProgressDialog.show(context, "", "加载中");
			// Because the dialog is not cancelable, pressing back does not dismiss it while a
			// request is running.
			progress.setCancelable(false);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					messageAsyncTask.cancel(true);
				}
			});
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
}
