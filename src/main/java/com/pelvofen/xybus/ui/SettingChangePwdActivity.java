/*
 * Lets the signed-in user change their password. initView fills the header, the footer and the
 * user card, and one shared click listener sends footer and back taps to other screens. The same
 * listener validates the three password fields before starting ChangePwdAsyncTask. The task shows
 * a progress dialog, calls AppClient.changePwd on a worker thread, then parses the reply into a
 * CommonStatus whose code picks the outcome: 0 saves the new credentials and opens
 * SettingActivity, -2 opens LoginActivity, and any other code shows the server message. The
 * progress field is shared by the task's callbacks and is set in onPreExecute before either
 * callback dismisses it.
 */
package com.pelvofen.xybus.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.common.JsonParser;
import com.pelvofen.xybus.common.util.StringUtils;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;

public class SettingChangePwdActivity extends BaseActivity{
	
	private TextView tv_header_title;
	
	private Button btn_footer_manage;
	private Button btn_footer_notice;
	private Button btn_footer_reservation;
	private Button btn_footer_setting;
	
	private RelativeLayout ly_header_back;
	
	private Button btn_complete;
	
	private ImageView img_user;
	private TextView tv_company;
	private TextView tv_name;
	
	private EditText et_pwd_old;
	private EditText et_pwd_new;
	private EditText et_pwd_new_confirm;
	
	/**
	 * Holds the latest task so the dialog's cancel listener can reach it; every valid tap on the
	 * complete button replaces it with a new instance, because an AsyncTask can run only once.
	 */
	private ChangePwdAsyncTask changePwdAsyncTask;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute or onCancelled; it stays null until
	 * the first task starts.
	 */
	private ProgressDialog progress;

	@Override
	public void initView() {
		tv_header_title = (TextView)findViewById(R.id.header_title_tv);
		ly_header_back = (RelativeLayout)findViewById(R.id.header_back_rl);
		
		btn_footer_manage = (Button)findViewById(R.id.btn_footer_selecter_manage);
		btn_footer_notice = (Button)findViewById(R.id.btn_footer_selecter_notice);
		btn_footer_reservation = (Button)findViewById(R.id.btn_footer_selecter_reservation);
		btn_footer_setting = (Button)findViewById(R.id.btn_footer_selecter_setting);
		
		tv_header_title.setText("修改密码");
		// Marks the settings tab as current in the footer; the settings button has no case in the
		// click switch, so tapping it does nothing.
		btn_footer_setting.setBackgroundResource(R.drawable.footer_setting_selected);
		ly_header_back.setVisibility(View.VISIBLE);
		
		// Each view gets its own listener instance, but the listener holds no state and dispatches
		// only on the clicked view's id.
		ly_header_back.setOnClickListener(new settingOnClick());
		btn_footer_manage.setOnClickListener(new settingOnClick());
		btn_footer_notice.setOnClickListener(new settingOnClick());
		btn_footer_reservation.setOnClickListener(new settingOnClick());
		btn_footer_setting.setOnClickListener(new settingOnClick());
		
		
		btn_complete = (Button)findViewById(R.id.setting_change_pwd_complete_btn);
		
		img_user = (ImageView)findViewById(R.id.setting_change_pwd_user_img);
		tv_company = (TextView)findViewById(R.id.setting_change_pwd_user_company_tv);
		tv_name = (TextView)findViewById(R.id.setting_change_pwd_user_name_tv);
		
		et_pwd_old = (EditText)findViewById(R.id.setting_change_pwd_old_et);
		et_pwd_new = (EditText)findViewById(R.id.setting_change_pwd_et);
		et_pwd_new_confirm = (EditText)findViewById(R.id.setting_change_pwd_confirm_et);
		
		btn_complete.setOnClickListener(new settingOnClick());
		
		tv_company.setText(CommAppContext.getUserInfo().getCompany());
		tv_name.setText(CommAppContext.getUserInfo().getName());
		
		// When the icon string is empty the decode is skipped and the layout's default image
		// stays; otherwise AppClient turns the string into a bitmap.
		if(!CommAppContext.getUserInfo().getIcon().equals("")){
			img_user.setImageBitmap(AppClient.convertStringToIcon(CommAppContext.getUserInfo().getIcon()));
		}
	}
	
	/**
	 * The complete button validates and returns without navigating. Footer buttons set clazz,
	 * which is started with a forward slide. Back finishes the activity with the reverse slide and
	 * leaves clazz null.
	 */
	private class settingOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Class<?> clazz = null;
			switch (v.getId()) {
			case R.id.setting_change_pwd_complete_btn:
				// Checks run in this order and stop at the first failure, so only one toast shows.
				// For example, a filled old password and a new "abc12" fail the length rule (5 <
				// 6) before the confirmation field is looked at.
				if(StringUtils.isEmpty(et_pwd_old.getText().toString())){
					AppUIHelper.ToastMessageMiddle(SettingChangePwdActivity.this, "请填写原始密码");
					return;
				}
				if(StringUtils.isEmpty(et_pwd_new.getText().toString())){
					AppUIHelper.ToastMessageMiddle(SettingChangePwdActivity.this, "请填写新密码");
					return;
				}
				// Only a minimum of 6 characters is enforced here, with no upper limit or
				// character rule.
				if(et_pwd_new.getText().toString().length() < 6){
					AppUIHelper.ToastMessageMiddle(SettingChangePwdActivity.this, "新密码长度未符合要求");
					return;
				}
				if(StringUtils.isEmpty(et_pwd_new_confirm.getText().toString())){
					AppUIHelper.ToastMessageMiddle(SettingChangePwdActivity.this, "请确认新密码");
					return;
				}
				if(!et_pwd_new.getText().toString().equals(et_pwd_new_confirm.getText().toString())){
					AppUIHelper.ToastMessageMiddle(SettingChangePwdActivity.this, "请确认两次密码填写相同");
					return;
				}
				
				// Rejects the one fixed value that the toast calls the default password, and this
				// check runs only after the two entries match.
				if(et_pwd_new.getText().toString().equals("888888")){
					AppUIHelper.ToastMessageMiddle(SettingChangePwdActivity.this, "新密码不能为默认密码");
					return;
				}
				
				// The old password is not checked on the device; the server's status code reports
				// whether it was accepted.
				changePwd(et_pwd_old.getText().toString(),et_pwd_new.getText().toString());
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
				SettingChangePwdActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			default:
				break;
			}
			if (clazz != null) {
				Intent intent = new Intent();
				intent.setClass(SettingChangePwdActivity.this, clazz);
				SettingChangePwdActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}
	}
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting_change_password);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and finishes with the same animation as the header back button; other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            this.finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	private void changePwd(String pwdOld, String pwdNew){
		changePwdAsyncTask = new ChangePwdAsyncTask(pwdOld,pwdNew);
		changePwdAsyncTask.execute();
	}
	
		/**
		 * type is written only when the request throws, and results stays null in that case, so
		 * onPostExecute treats a FAILED type or a null results as a network error.
		 */
		private class ChangePwdAsyncTask extends AsyncTask<Void, Void, Void> {
			private int type;
			private boolean isCancel = false;
			private String results;
			private String pwdOld;
			private String pwdNew;
			
			public ChangePwdAsyncTask(String pwdOld,String pwdNew){
				this.pwdOld = pwdOld;
				this.pwdNew = pwdNew;
			}
			
			@Override
			protected Void doInBackground(Void... params) {
					try {
						// Runs on a worker thread; the raw reply string is kept and parsed later
						// on the UI thread in onPostExecute.
						results = AppClient.changePwd(pwdOld,pwdNew);
					} catch (Exception e) {
						// FAILED: network request failed
						type = CommAppConstants.FAILED;
						return null;
					}
				return null;
			}
			
			@Override
			protected void onCancelled() {
				// isCancel makes onPostExecute skip all of its work, so no toast or navigation
				// follows a cancelled request.
				isCancel = true;
				progress.dismiss();
			}

			@Override
			protected void onPostExecute(Void result) {
				if (!isCancel) {
					progress.dismiss();
					if(type != CommAppConstants.FAILED && results != null){
						CommonStatus status = JsonParser.getCommonStatus(results);
						// Code 0 is success and -2 leads to LoginActivity; any other code only
						// shows the server's message and leaves the form as filled.
						if(status.getResultStatus().getCode() == 0){
							AppUIHelper.ToastMessageMiddle(SettingChangePwdActivity.this, "密码更改成功");
							// Overwrites the stored LoginUser and LoginPwd in the private "xybus"
							// preferences with the employee number and the new password; commit
							// writes them synchronously before the next screen starts.
							SharedPreferences sPreferences = SettingChangePwdActivity.this.getSharedPreferences("xybus", MODE_PRIVATE);
							SharedPreferences.Editor editor = sPreferences.edit();
							editor.putString("LoginUser", CommAppContext.getUserInfo().getEmployeeno());
							editor.putString("LoginPwd", pwdNew);
							editor.commit();
							// This activity is not finished, so it stays on the back stack under
							// SettingActivity.
							Intent intent = new Intent(SettingChangePwdActivity.this, SettingActivity.class);
							SettingChangePwdActivity.this.startActivity(intent);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						} else if(status.getResultStatus().getCode() == -2){
							AppUIHelper.ToastMessageMiddle(SettingChangePwdActivity.this, status.getResultStatus().getMessage());
							Intent intent = new Intent();
							intent.setClass(SettingChangePwdActivity.this, LoginActivity.class);
							SettingChangePwdActivity.this.startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
						} else {
							AppUIHelper.ToastMessageMiddle(SettingChangePwdActivity.this, status.getResultStatus().getMessage());
						}
					}else{
						AppUIHelper.ToastMessageMiddle(SettingChangePwdActivity.this, "网络连接失败，请检查网络设置");
					}
				}
			}

			@Override
			protected void onPreExecute() {
				// setCancelable(false) keeps the back key from dismissing this dialog while the
				// request runs.
				progress = ProgressDialog.show(SettingChangePwdActivity.this, "","密码修改中");
				progress.setCancelable(false);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						changePwdAsyncTask.cancel(true);
					}
				});

			}

			@Override
			protected void onProgressUpdate(Void... params) {
				super.onProgressUpdate(params);
			}
		}

}
