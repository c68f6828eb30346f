/*
 * Shows a list of feedback entries that is reloaded from the server every time the screen resumes.
 * initView wires the shared header and footer buttons to one click listener and binds an empty
 * list to the adapter. onResume then starts FeedbackAsyncTask, which fetches the JSON on a
 * background thread. Its onPostExecute either refills that same list and notifies the adapter,
 * opens LoginActivity, or shows a toast. Both the back key and the header back area lead to
 * SettingFeedbackMainActivity with the left-in animation.
 */
package com.pelvofen.xybus.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.adapter.FeedbackListAdapter;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.bean.FeedbackListItem;
import com.pelvofen.xybus.common.JsonParser;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;

import java.util.ArrayList;

public class SettingFeedbackListActivity extends BaseActivity {
	private TextView tv_header_title;
	private RelativeLayout ly_header_back;
	private Button btn_footer_reservation;
	private Button btn_footer_notice;
	private Button btn_footer_manage;
	private Button btn_footer_setting;
	private Button btn_header_feedback;
	
	private ListView lv_feedback;
	/**
	 * Created once in initView and never replaced; the task clears and refills this object in
	 * place, so the reference passed to adapter.setList is the one that gets updated.
	 */
	private ArrayList<FeedbackListItem> dataList;
	private FeedbackListAdapter adapter;
	/**
	 * Holds the most recently started load; the progress dialog's cancel listener cancels
	 * whichever task is stored here.
	 */
	private FeedbackAsyncTask feedbackAsyncTask;
	
	/**
	 * 监听keycode
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts SettingFeedbackMainActivity with the left-in animation instead of closing
		// the screen; returning false skips super.onKeyDown for this key, and this activity is not
		// finished here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, SettingFeedbackMainActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void initView() {
		tv_header_title = (TextView) findViewById(R.id.header_title_tv);
		ly_header_back = (RelativeLayout) findViewById(R.id.header_back_rl);
		btn_footer_manage = (Button) findViewById(R.id.btn_footer_selecter_manage);
		btn_footer_notice = (Button) findViewById(R.id.btn_footer_selecter_notice);
		btn_footer_reservation = (Button) findViewById(R.id.btn_footer_selecter_reservation);
		btn_footer_setting = (Button) findViewById(R.id.btn_footer_selecter_setting);
		btn_header_feedback = (Button) findViewById(R.id.header_feedbcak_btn);
		
		tv_header_title.setText("意见反馈");
		btn_header_feedback.setText("发布意见");
		btn_footer_setting.setBackgroundResource(R.drawable.footer_setting_selected); // 设置已选状态
		btn_header_feedback.setVisibility(View.VISIBLE);
		ly_header_back.setVisibility(View.VISIBLE);
		
		// Each view gets its own settingOnClick, which chooses by view id, so the footer setting
		// button falls to the default case and does nothing.
		ly_header_back.setOnClickListener(new settingOnClick());
		btn_header_feedback.setOnClickListener(new settingOnClick());
		
		btn_footer_manage.setOnClickListener(new settingOnClick());
		btn_footer_notice.setOnClickListener(new settingOnClick());
		btn_footer_reservation.setOnClickListener(new settingOnClick());
		btn_footer_setting.setOnClickListener(new settingOnClick());
		
		lv_feedback = (ListView) findViewById(R.id.setting_feedfack_list_lv);
		
		// onPostExecute clears and fills this list, so it has to exist before any load completes.
		dataList = new ArrayList<FeedbackListItem>();
		adapter = new FeedbackListAdapter(this);
		adapter.setList(dataList);
		lv_feedback.setAdapter(adapter);
		// A transparent selector removes the pressed highlight from rows.
		lv_feedback.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting_feedback_list);
	}
	
	/**
	 * 每次显示页面时刷新意见列表
	 */
	@Override
	protected void onResume() {
		super.onResume();

		refresh();
	}
	
	/**
	 * A new task is created on each call because an AsyncTask instance can be executed only once.
	 */
	private void refresh() {
		feedbackAsyncTask = new FeedbackAsyncTask();
		feedbackAsyncTask.execute();
	}
	
	private class FeedbackAsyncTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progress;
		/**
		 * Raw JSON from AppClient.getFeedbackList; stays null if the call throws.
		 */
		private String results;
		/**
		 * Left at its default unless the fetch throws, in which case it becomes
		 * CommAppConstants.FAILED.
		 */
		private int type;
		/**
		 * Set in onCancelled; onPostExecute checks it and does nothing when it is set.
		 */
		private boolean isCancel = false;

		public FeedbackAsyncTask() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception, network errors included, is caught and reduced to the FAILED
				// flag, so the failure reaches onPostExecute instead of ending the worker.
				results = AppClient.getFeedbackList();
				
			} catch (Exception e) {
				type = CommAppConstants.FAILED; // 网络错误
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			isCancel = true;
			// progress was created in onPreExecute, which runs on the UI thread before the
			// background work of a task started with execute.
			progress.dismiss();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancel) {
				progress.dismiss();
				// A caught exception and a null body both lead to the network toast. Otherwise,
				// code 0 replaces the list and -2 shows the server message and opens
				// LoginActivity; any other code, for example 3, only shows the server message.
				if (type != CommAppConstants.FAILED && results != null) {
					CommonStatus status = JsonParser.getCommonStatus(results);
					if (status.getResultStatus().getCode() == 0) {
						dataList.clear();
						dataList.addAll(JsonParser.getFeedcackList(results).getList());
						adapter.notifyDataSetChanged();
					}else if(status.getResultStatus().getCode() == -2){ // 需要重新登录
						AppUIHelper.ToastMessageMiddle(SettingFeedbackListActivity.this, status.getResultStatus().getMessage());
						Intent intent = new Intent();
						intent.setClass(SettingFeedbackListActivity.this, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					}else{
						AppUIHelper.ToastMessageMiddle(SettingFeedbackListActivity.this, status.getResultStatus().getMessage());
					}
				} else {
					AppUIHelper.ToastMessageMiddle(SettingFeedbackListActivity.this,
							"网络连接失败，请检查网络设置");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; cancelling the dialog cancels the task,
			// which then goes to onCancelled instead of onPostExecute.
			progress = ProgressDialog.show(SettingFeedbackListActivity.this, "", "获取中");
			progress.setCancelable(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					feedbackAsyncTask.cancel(true);
				}
			});
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * Maps the clicked view's id to a target activity. The header back area and the header button
	 * both open SettingFeedbackMainActivity with the back animation, and the footer targets use
	 * the forward one. Unlisted ids leave clazz null, so nothing happens.
	 */
	private class settingOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Class<?> clazz = null;
			boolean isback = false;
			switch (v.getId()) {
			case R.id.btn_footer_selecter_manage:
				clazz = ReservationManageActivity.class;
				break;
			case R.id.btn_footer_selecter_reservation:
				clazz = ReservationActivity.class;
				break;
			case R.id.btn_footer_selecter_notice:
				clazz = NoticeActivity.class;
				break;
			case R.id.header_feedbcak_btn:
				clazz = SettingFeedbackMainActivity.class;
				isback = true;
				break;
			case R.id.header_back_rl:
				clazz = SettingFeedbackMainActivity.class;
				isback = true;
				break;
			default:
				break;
			}
			if (clazz != null) {
				Intent intent = new Intent();
				intent.setClass(SettingFeedbackListActivity.this, clazz);
				startActivity(intent);
				if(isback){
					SettingFeedbackListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}else{
					SettingFeedbackListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}
		
	}
}
