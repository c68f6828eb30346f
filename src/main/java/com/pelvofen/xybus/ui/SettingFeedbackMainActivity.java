/*
 * Lets the user write and submit a feedback entry with a title, a type picked from a spinner, and
 * a body. initView wires the header, footer and submit button to one click listener, then
 * immediately starts a FeedbackAsyncTask that loads the feedback types. The same task class later
 * sends the submission, with its type field telling the two jobs apart. Both jobs share one
 * progress dialog and one way of handling results: code 0 either fills the spinner or confirms the
 * submission and opens SettingActivity, -2 opens LoginActivity, and other codes and network
 * failures show a toast. The spinner selection sets contentType, which the submit path passes on.
 */
package com.pelvofen.xybus.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.adapter.FeedbackTypeAdapter;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.bean.FeedbackTypeListItem;
import com.pelvofen.xybus.common.JsonParser;
import com.pelvofen.xybus.common.util.StringUtils;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;

import java.util.ArrayList;

public class SettingFeedbackMainActivity extends BaseActivity {
	private TextView tv_header_title;
	private RelativeLayout ly_header_back;
	private Button btn_footer_reservation;
	private Button btn_footer_notice;
	private Button btn_footer_manage;
	private Button btn_footer_setting;
	private Button btn_header_feedback;
	
	private EditText et_title;
	private EditText et_content;
	private Spinner sp_type;
	private FeedbackTypeAdapter adapter;
	/**
	 * Filled in place by the type-loading task; spinner positions are used as indexes into it.
	 */
	private ArrayList<FeedbackTypeListItem> dataList;
	private Button btn_complete;
	
	/**
	 * Shared by every task: each onPreExecute replaces it with a new dialog, and onCancelled and
	 * onPostExecute dismiss whatever dialog it holds at that moment.
	 */
	private ProgressDialog progress;
	/**
	 * Latest task started; the dialog's cancel listener cancels the task held here.
	 */
	private FeedbackAsyncTask feedbackAsyncTask;
	
	/**
	 * Code of the selected feedback type; it stays null until the spinner reports a selection and
	 * is passed unchanged to addFeedback.
	 */
	private String contentType;
	
	
	
	/**
	 * 监听keycode
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and plays the left-in animation; returning false skips
		// super.onKeyDown for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			SettingFeedbackMainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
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
		btn_header_feedback.setText("我的意见");
		btn_footer_setting.setBackgroundResource(R.drawable.footer_setting_selected); // 设置已选状态
		btn_header_feedback.setVisibility(View.VISIBLE);
		ly_header_back.setVisibility(View.VISIBLE);
		
		// All these buttons share settingOnClick, which switches on view id; the footer setting
		// button has no case, so it does nothing.
		ly_header_back.setOnClickListener(new settingOnClick());
		btn_header_feedback.setOnClickListener(new settingOnClick());
		
		btn_footer_manage.setOnClickListener(new settingOnClick());
		btn_footer_notice.setOnClickListener(new settingOnClick());
		btn_footer_reservation.setOnClickListener(new settingOnClick());
		btn_footer_setting.setOnClickListener(new settingOnClick());
		
		btn_complete = (Button) findViewById(R.id.setting_feedback_main_complete_btn);
		et_title = (EditText) findViewById(R.id.setting_feedback_main_title_et);
		et_content = (EditText) findViewById(R.id.setting_feedback_main_content_et);
		sp_type = (Spinner) findViewById(R.id.setting_feedback_main_type_sp);
		
		btn_complete.setOnClickListener(new settingOnClick());
		
		adapter = new FeedbackTypeAdapter(this);
		dataList = new ArrayList<FeedbackTypeListItem>();
		adapter.setList(dataList);
		
		sp_type.setAdapter(adapter);
		sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position is used as an index into dataList, the list handed to the adapter; for
				// example, picking the second entry stores dataList.get(1).getCode().
				contentType = dataList.get(position).getCode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		// The type load starts as soon as the views are set up; until it succeeds, the spinner is
		// empty and contentType stays null.
		initSpinner();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting_feedback_main);
	}
	
	// 获取意见反馈类型
	private void initSpinner(){
		// Request TYPE_DICT loads dictionary "1004" into the spinner. The empty strings are ignored
		// because only TYPE_FEEDBACK_ADD stores them.
		feedbackAsyncTask = new FeedbackAsyncTask(CommAppConstants.TYPE_DICT, "", "", "", "");
		feedbackAsyncTask.execute();
	}
	
	// 提交意见反馈
	private void addFeedback(String id, String title, String contentType, String content){
		// Called only after the title and content checks in settingOnClick pass; a new task is
		// created each time because an AsyncTask can run only once.
		feedbackAsyncTask = new FeedbackAsyncTask(CommAppConstants.TYPE_FEEDBACK_ADD, id, title, contentType, content);
		feedbackAsyncTask.execute();
	}
	
	private class FeedbackAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * JSON reply from getDict or addFeedback; null if the call threw.
		 */
		private String results;
		/**
		 * Selects which request doInBackground sends, and is replaced by FAILED if that request
		 * throws.
		 */
		private int type;
		private String id;
		private String title;
		private String contentType;
		private String content;
		/**
		 * Set in onCancelled so that onPostExecute ignores a late result.
		 */
		private boolean isCancel = false;

		public FeedbackAsyncTask(int type, String id, String title, String contentType, String content) {
			 this.type = type;
			 // Fields are copied only for a submit. For TYPE_DICT they stay null and are never read.
			 if(type == CommAppConstants.TYPE_FEEDBACK_ADD){
				this.id = id;
				this.title = title;
				this.contentType = contentType;
				this.content = content;
			 }
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(type == CommAppConstants.TYPE_DICT){
					results = AppClient.getDict("1004");
				}else if(type == CommAppConstants.TYPE_FEEDBACK_ADD){
					results = AppClient.addFeedback(id, title, contentType, content);
				}
			} catch (Exception e) {
				// Overwrites the request type, so onPostExecute skips both the TYPE_DICT and TYPE_FEEDBACK_ADD
				// branches and shows the network toast instead.
				type = CommAppConstants.FAILED; // 网络错误
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			isCancel = true;
			progress.dismiss();
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancel) {
				progress.dismiss();
				if (type != CommAppConstants.FAILED && results != null) {
					CommonStatus status = JsonParser.getCommonStatus(results);
					// Code 0 is split by request type: the dictionary reply refills the spinner
					// list, and a submission reply shows a confirmation and opens SettingActivity.
					// Codes -2 and others are handled the same way for both jobs.
					if (status.getResultStatus().getCode() == 0) {
						if(type == CommAppConstants.TYPE_DICT){ //意见反馈类型下拉框
							dataList.clear();
							dataList.addAll(JsonParser.getFeedbackTypeList(results).getList());
							adapter.notifyDataSetChanged();
						}else if(type == CommAppConstants.TYPE_FEEDBACK_ADD){
							// SettingActivity is started with the forward animation; this screen
							// is not finished, and the entered text is not cleared here.
							AppUIHelper.ToastMessageMiddle(SettingFeedbackMainActivity.this, "意见反馈成功");
							Intent intent = new Intent();
							intent.setClass(SettingFeedbackMainActivity.this, SettingActivity.class);
							startActivity(intent);
							SettingFeedbackMainActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						}
					}else if(status.getResultStatus().getCode() == -2){ // 需要重新登录
						AppUIHelper.ToastMessageMiddle(SettingFeedbackMainActivity.this, status.getResultStatus().getMessage());
						Intent intent = new Intent();
						intent.setClass(SettingFeedbackMainActivity.this, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					}else{
						AppUIHelper.ToastMessageMiddle(SettingFeedbackMainActivity.this, status.getResultStatus().getMessage());
					}
				} else {
					AppUIHelper.ToastMessageMiddle(SettingFeedbackMainActivity.this,
							"网络连接失败，请检查网络设置");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// The same loading text appears for loading types and for submitting; cancelling the
			// dialog cancels the task stored in feedbackAsyncTask.
			progress = ProgressDialog.show(SettingFeedbackMainActivity.this, "", "获取中");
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
	 * Header back goes to SettingActivity with the back animation, and the header button opens
	 * SettingFeedbackListActivity. The submit case validates the input and starts the task itself,
	 * leaving clazz null so no navigation follows.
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
			case R.id.header_back_rl:
				clazz = SettingActivity.class;
				isback = true;
				break;
			case R.id.header_feedbcak_btn:
				clazz = SettingFeedbackListActivity.class;
				break;
			case R.id.setting_feedback_main_complete_btn:
				// An empty title stops here with a toast, and no request is sent.
				if(StringUtils.isEmpty(et_title.getText().toString())){
					AppUIHelper.ToastMessageMiddle(SettingFeedbackMainActivity.this, "请填写标题");
					return;
				}
				// Line breaks are removed only for this check, so a body such as "\n\n" becomes ""
				// and is rejected; the text actually sent keeps its line breaks.
				if(StringUtils.isEmpty(et_content.getText().toString().replace("\n", ""))){
					AppUIHelper.ToastMessageMiddle(SettingFeedbackMainActivity.this, "请填写内容");
					return;
				}
				// The id argument is always empty here, and contentType is whatever the spinner
				// last reported.
				addFeedback("", et_title.getText().toString(), contentType, et_content.getText().toString());
				break;
			default:
				break;
			}
			if (clazz != null) {
				Intent intent = new Intent();
				intent.setClass(SettingFeedbackMainActivity.this, clazz);
				startActivity(intent);
				if(isback){
					SettingFeedbackMainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}else{
					SettingFeedbackMainActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}
		
	}

}
