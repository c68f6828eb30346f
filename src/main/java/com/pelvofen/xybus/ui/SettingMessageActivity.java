package com.pelvofen.xybus.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.bean.MessageListItem;
import com.pelvofen.xybus.common.JsonParser;
import com.wy.common.AppClient;
import com.wy.utils.AppUIHelper;

/**
 * 发布通知公告。界面和选图沿用 SettingMessageEditActivity，只是提交为新通知。
 */
public class SettingMessageActivity extends SettingMessageEditActivity {

	@Override
	public void initView() {
		// 新通知从空白条目开始（无图片）
		MessageListItem empty = new MessageListItem();
		empty.setImage("");
		getIntent().putExtra("item", empty);
		super.initView();

		((Button) findViewById(R.id.setting_message_complete_btn)).setText("发布通知");
		Button btn_header_message = (Button) findViewById(R.id.header_feedbcak_btn);
		btn_header_message.setText("我的通知");
		btn_header_message.setVisibility(View.VISIBLE);
		btn_header_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMessageList();
			}
		});
	}

	private void openMessageList() {
		Intent intent = new Intent();
		intent.setClass(SettingMessageActivity.this, SettingMessageListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	protected void editMessage(String title, String content, String image) {
		new AddMessageAsyncTask(title, content, image).execute();
	}

	private class AddMessageAsyncTask extends AsyncTask<Void, Void, Void> {
		private String title;
		private String content;
		private String image;
		private String results;
		private ProgressDialog progress;

		public AddMessageAsyncTask(String title, String content, String image) {
			this.title = title;
			this.content = content;
			this.image = image;
		}

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(SettingMessageActivity.this, "", "加载中");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				results = AppClient.addMessage("", title, content, image);
			} catch (Exception e) {
				// results 留空，提示网络失败
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			progress.dismiss();
			if (results == null) {
				AppUIHelper.ToastMessageMiddle(SettingMessageActivity.this, "网络连接失败，请检查网络设置");
				return;
			}
			CommonStatus status = JsonParser.getCommonStatus(results);
			if (status.getResultStatus().getCode() == 0) {
				AppUIHelper.ToastMessageMiddle(SettingMessageActivity.this, "发布成功");
				openMessageList();
				finish();
			} else if (status.getResultStatus().getCode() == -2) {
				AppUIHelper.ToastMessageMiddle(SettingMessageActivity.this, status.getResultStatus().getMessage());
				Intent intent = new Intent();
				intent.setClass(SettingMessageActivity.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else {
				AppUIHelper.ToastMessageMiddle(SettingMessageActivity.this, status.getResultStatus().getMessage());
			}
		}
	}
}
