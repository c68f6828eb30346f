/*
 * Shows one feedback thread and lets the user post a reply to it. initView reads the thread's
 * first FeedbackListItem from the intent extra "item", binds dataList to a FeedbackDetailAdapter
 * and at once loads the thread. FeedbackAsyncTask does both loading and posting, chosen by its
 * type argument. A successful post starts a new load, so the list is rebuilt from the server after
 * every reply. Loaded replies follow firstItem, which always sits at position 0, and the progress
 * field is shared by whichever task is running.
 */
package com.pelvofen.xybus.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.adapter.FeedbackDetailAdapter;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.bean.FeedbackListItem;
import com.pelvofen.xybus.common.JsonParser;
import com.pelvofen.xybus.common.util.StringUtils;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;

import java.util.ArrayList;

public class SettingFeedbackDetailActivity extends BaseActivity{
	
	private TextView tv_header_title;
	
	private Button btn_footer_manage;
	private Button btn_footer_notice;
	private Button btn_footer_reservation;
	private Button btn_footer_setting;
	private Button btn_header_feedback;
	
	private RelativeLayout ly_header_back;
	
	private Button btn_complete;
	
	private EditText et_content;
	
	private ListView lv_feedback;
	
	private ProgressDialog progress;
	private FeedbackAsyncTask feedbackAsyncTask;
	
	/**
	 * This is the same list object the adapter was given, so it is cleared and refilled in place
	 * and then followed by notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<FeedbackListItem> dataList;
	/**
	 * Comes from the launching intent and is needed by everything below: its id is used for
	 * loading and replying, and its title and type go with every reply.
	 */
	private FeedbackListItem firstItem;
	
	private FeedbackDetailAdapter adapter;

	@Override
	public void initView() {
		tv_header_title = (TextView)findViewById(R.id.header_title_tv);
		ly_header_back = (RelativeLayout)findViewById(R.id.header_back_rl);
		
		btn_footer_manage = (Button)findViewById(R.id.btn_footer_selecter_manage);
		btn_footer_notice = (Button)findViewById(R.id.btn_footer_selecter_notice);
		btn_footer_reservation = (Button)findViewById(R.id.btn_footer_selecter_reservation);
		btn_footer_setting = (Button)findViewById(R.id.btn_footer_selecter_setting);
		btn_header_feedback = (Button)findViewById(R.id.header_feedbcak_btn);
		
		tv_header_title.setText("意见反馈");
		btn_header_feedback.setText("发布意见");
		btn_footer_setting.setBackgroundResource(R.drawable.footer_setting_selected);
		btn_header_feedback.setVisibility(View.VISIBLE);
		ly_header_back.setVisibility(View.VISIBLE);
		
		ly_header_back.setOnClickListener(new settingOnClick());
		btn_header_feedback.setOnClickListener(new settingOnClick());
		btn_footer_manage.setOnClickListener(new settingOnClick());
		btn_footer_notice.setOnClickListener(new settingOnClick());
		btn_footer_reservation.setOnClickListener(new settingOnClick());
		btn_footer_setting.setOnClickListener(new settingOnClick());
		
		
		btn_complete = (Button)findViewById(R.id.setting_feedback_detail_complete_btn);
		et_content = (EditText)findViewById(R.id.setting_feedback_detail_content_et);
		lv_feedback = (ListView)findViewById(R.id.setting_feedback_detail_list_lv);
		
		btn_complete.setOnClickListener(new settingOnClick());
		
		firstItem = (FeedbackListItem)getIntent().getSerializableExtra("item");
		
		dataList = new ArrayList<FeedbackListItem>();
		adapter = new FeedbackDetailAdapter(this);
		adapter.setList(dataList);
		adapter.setPublisher(firstItem.getPublisher());
		lv_feedback.setAdapter(adapter);
		
		// Loads the thread as soon as the views are built; the list stays empty until the reply
		// arrives.
		refresh();
	}
	
	private class settingOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Class<?> clazz = null;
			boolean isback = false;
			switch (v.getId()) {
			case R.id.setting_feedback_detail_complete_btn:
				// Newlines are stripped only for this emptiness check, so text made only of line
				// breaks is rejected, while the text that is sent keeps its newlines.
				if(StringUtils.isEmpty(et_content.getText().toString().replace("\n", ""))){
					AppUIHelper.ToastMessageMiddle(SettingFeedbackDetailActivity.this, "请填写反馈内容");
					return;
				}
				addFeedback(et_content.getText().toString());
				return;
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
				// Header back starts the list screen through a new intent with the reverse slide,
				// unlike the hardware back key, which finishes this activity.
				clazz = SettingFeedbackListActivity.class;
				isback = true;
				break;
			// Opens SettingFeedbackMainActivity, also with the reverse slide because isback is
			// set.
			case R.id.header_feedbcak_btn:
				clazz = SettingFeedbackMainActivity.class;
				isback = true;
				break;
			default:
				break;
			}
			// This activity is not finished here, so it stays on the back stack beneath the screen
			// that was started.
			if (clazz != null) {
				Intent intent = new Intent();
				intent.setClass(SettingFeedbackDetailActivity.this, clazz);
				SettingFeedbackDetailActivity.this.startActivity(intent);
				if(isback){
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				} else {
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}
	}
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting_feedback_detail);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            this.finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	private void refresh(){
		// The empty strings are ignored, because the constructor stores id, title, type and
		// content only for TYPE_FEEDBACK_ADD, and the load reads firstItem's id directly.
		feedbackAsyncTask = new FeedbackAsyncTask(CommAppConstants.TYPE_FEEDBACK_DETAIL,"","","","");
		feedbackAsyncTask.execute();
	} 
	
	private void addFeedback(String content){
		// The numeric id becomes a string by concatenation with "", and the reply is sent with the
		// thread's own id, title and type.
		feedbackAsyncTask = new FeedbackAsyncTask(CommAppConstants.TYPE_FEEDBACK_ADD,firstItem.getId()+"",firstItem.getTitle(),firstItem.getType(),content);
		feedbackAsyncTask.execute();
	}
	
		// TYPE_FEEDBACK_ADD: post a reply, TYPE_FEEDBACK_DETAIL: load the thread
		private class FeedbackAsyncTask extends AsyncTask<Void, Void, Void> {
			/**
			 * Starts as the request kind and is overwritten with FAILED if the call throws, so one
			 * field both selects the request and flags failure; onPostExecute reads it to choose a
			 * branch.
			 */
			private int type;
			private boolean isCancel = false;
			private String results;
			
			private String id;
			private String title;
			private String contentType;
			private String content;
			
			public FeedbackAsyncTask(int type,String id,String title,String contentType,String content){
				this.type = type;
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
						// Any other type value makes no call and leaves results null, which
						// onPostExecute reports as a network failure.
						if(type == CommAppConstants.TYPE_FEEDBACK_ADD){
							results = AppClient.addFeedback(id, title, contentType, content);
						} else
						if(type == CommAppConstants.TYPE_FEEDBACK_DETAIL){
							results = AppClient.getFeedbackDetail(firstItem.getId());
						}
					} catch (Exception e) {
						// FAILED: network request failed
						type = CommAppConstants.FAILED;
						return null;
					}
				return null;
			}
			
			@Override
			protected void onCancelled() {
				// isCancel makes onPostExecute skip its work, so a cancelled load or post changes
				// neither the list nor the input.
				isCancel = true;
				progress.dismiss();
			}

			@Override
			protected void onPostExecute(Void result) {
				if (!isCancel) {
					progress.dismiss();
					if(type != CommAppConstants.FAILED && results != null){
						CommonStatus status = JsonParser.getCommonStatus(results);
						// A post shows a toast, starts a reload and clears the input. A load
						// rebuilds the list as firstItem followed by the parsed replies, so two
						// replies give three rows.
						if(status.getResultStatus().getCode() == 0){
							if(type == CommAppConstants.TYPE_FEEDBACK_ADD){
								AppUIHelper.ToastMessageMiddle(SettingFeedbackDetailActivity.this, "意见反馈成功");
								// refresh stores a new task in feedbackAsyncTask; this one is
								// already finishing and is not reused.
								refresh();
								et_content.setText("");
							} else
							if(type == CommAppConstants.TYPE_FEEDBACK_DETAIL){
								dataList.clear();
								dataList.add(firstItem);
								dataList.addAll(JsonParser.getFeedcackList(results).getList());
								adapter.notifyDataSetChanged();
								lv_feedback.setSelection(lv_feedback.getBottom());
							}
						} else if(status.getResultStatus().getCode() == -2){
							AppUIHelper.ToastMessageMiddle(SettingFeedbackDetailActivity.this, status.getResultStatus().getMessage());
							Intent intent = new Intent();
							intent.setClass(SettingFeedbackDetailActivity.this, LoginActivity.class);
							SettingFeedbackDetailActivity.this.startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
						} else {
							AppUIHelper.ToastMessageMiddle(SettingFeedbackDetailActivity.this, status.getResultStatus().getMessage());
						}
					}else{
						AppUIHelper.ToastMessageMiddle(SettingFeedbackDetailActivity.this, "网络连接失败，请检查网络设置");
					}
				}
			}

			@Override
			protected void onPreExecute() {
				progress = ProgressDialog.show(SettingFeedbackDetailActivity.this, "","获取中");
				// Unlike the password screen, this dialog can be cancelled with back, which
				// cancels the running task through the listener below; the same message is shown
				// while posting.
				progress.setCancelable(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						feedbackAsyncTask.cancel(true);
					}
				});

			}

			@Override
			protected void onProgressUpdate(Void... params) {
				super.onProgressUpdate(params);
			}
		}

}
