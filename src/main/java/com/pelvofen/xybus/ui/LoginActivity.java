/*
 * Logs a user in through a chain of background requests. Credentials are sent first and a session
 * id is stored from the reply; the user's profile is then fetched, push is set up and the
 * reservation screen opens. At startup the screen also restores remembered credentials from the
 * "xybus" preferences, triggers an update check and uploads every saved error log file, deleting
 * each one once the server accepts it. All requests go through LoginAsyncTask, whose type field
 * picks both the call and how the reply is handled.
 */
package com.pelvofen.xybus.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.bean.LoginSuccess;
import com.pelvofen.xybus.common.JsonParser;
import com.pelvofen.xybus.common.util.StringUtils;
import com.wy.AppConstants;
import com.wy.AppManager;
import com.wy.common.AppClient;
import com.wy.common.UpdateManager;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;

import java.io.File;

public class LoginActivity extends BaseActivity {
	private EditText					et_name;
	private EditText					et_pwd;
	private Button						btn_login;
	private Button						btn_register;
	private CheckBox					cb_rember_user;
	private SharedPreferences			sharedPreferences;
	private SharedPreferences.Editor	editor;
	private LoginAsyncTask				loginAsyncTask;
	/**
	 * isExit is true only during the two seconds after a first back press; the delayed message
	 * handled by mHandler resets it to false.
	 */
	private boolean						isExit			= false;
	Handler								mHandler		= new Handler() {

															@Override
															public void handleMessage(Message msg) {
																super.handleMessage(msg);
																isExit = false;
															}

														};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// The back key is consumed here without calling super, so only exit() decides whether
			// the app closes.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exit() {
		if (!isExit) {
			isExit = true;
			AppUIHelper.ToastMessageMiddle(getApplicationContext(), "再按一次退出程序");
			// For example, a first press at 0 ms sets isExit and queues a reset at 2000 ms. A
			// second press at 1500 ms finds isExit true and calls AppExit, while one at 2500 ms
			// starts the cycle again.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			AppManager.getAppManager().AppExit(this);
		}

	}

	@Override
	public void initView() {
		et_name = (EditText) findViewById(R.id.login_name_et);
		et_pwd = (EditText) findViewById(R.id.login_pwd_et);
		btn_login = (Button) findViewById(R.id.login_commit_btn);
		btn_register = (Button) findViewById(R.id.login_register_btn);
		cb_rember_user = (CheckBox) findViewById(R.id.login_rember_user_cb);
		// One listener class serves all three views; the checkbox has no case in onClick, and its
		// state is only read after a successful login.
		btn_login.setOnClickListener(new loginOnClick());
		btn_register.setOnClickListener(new loginOnClick());
		cb_rember_user.setOnClickListener(new loginOnClick());

		// 获取存储的用户及密码
		sharedPreferences = getSharedPreferences("xybus", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// A non-empty stored user name means "remember user" was ticked at the last successful
		// login, so the box is ticked again and both fields are filled.
		if (!sharedPreferences.getString("LoginUser", "").equals("")) {
			cb_rember_user.setChecked(true);
			et_name.setText(sharedPreferences.getString("LoginUser", ""));
			et_pwd.setText(sharedPreferences.getString("LoginPwd", ""));
		} else {
			cb_rember_user.setChecked(false);
		}
		// 更新检查
		UpdateManager upManager = UpdateManager.getUpdateManager();
		upManager.checkAppUpdateXY(LoginActivity.this, false);
		// 上传错误日志
		sendErrorLog();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_login);
	}

	private class loginOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// clazz stays null for the login button and the checkbox, so only the register button
			// opens another screen here.
			Intent intent = null;
			Class<?> clazz = null;
			switch (v.getId()) {
			case R.id.login_register_btn:
				clazz = RegisterActivity.class;
				break;
			case R.id.login_commit_btn:
				if (!StringUtils.isEmpty(et_name.getText().toString())
						&& !StringUtils.isEmpty(et_pwd.getText().toString())) {
					login(et_name.getText().toString(), et_pwd.getText().toString());
				} else {
					AppUIHelper.ToastMessageMiddle(LoginActivity.this, "用户名或密码未填写");
				}

				break;
			}
			if (clazz != null) {
				intent = new Intent();
				intent.setClass(LoginActivity.this, clazz);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}

	}

	/**
	 * 执行登录操作
	 */
	private void login(String name, String pwd) {
		loginAsyncTask = new LoginAsyncTask(CommAppConstants.TYPE_LOGIN, name, pwd);
		loginAsyncTask.execute();
	}

	/**
	 * 获取用户个人信息
	 */
	private void getInfo() {
		// Name and password are empty because the session id stored after login identifies the
		// user; the constructor ignores them for this type anyway.
		loginAsyncTask = new LoginAsyncTask(CommAppConstants.TYPE_GET_USERINFO, "", "");
		loginAsyncTask.execute();
	}

	/**
	 * 发送错误信息到服务器
	 */
	private void sendErrorLog() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.WY_LOG_PATH;
			File savedir = new File(savePath);
			// A freshly made directory cannot hold logs yet, so only an existing one is scanned.
			// Each file gets its own task and is deleted once its upload succeeds.
			if (!savedir.exists()) {
				savedir.mkdirs();
			} else {
				String[] list = savedir.list();
				for (String string : list) {
					String logFilePath = savePath + string;
					loginAsyncTask = new LoginAsyncTask(CommAppConstants.TYPE_REPORT_ERRROR, logFilePath);
					loginAsyncTask.execute();
				}
			}
		} else {
			System.out.println("无法保存上传的头像，请检查SD卡是否挂载");
		}
	}

	/**
	 * The type field selects the request in doInBackground and the reply handling in
	 * onPostExecute; it is overwritten with FAILED when the request throws.
	 */
	private class LoginAsyncTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog	progress;
		private int		type;
		private String	name;
		private String	pwd;
		private String	errorLog;
		private String	results;
		private boolean	isCancel	= false;

		public LoginAsyncTask(int type, String name, String pwd) {
			this.type = type;
			// Credentials are kept only for TYPE_LOGIN, so for other types name and pwd stay null.
			if (type == CommAppConstants.TYPE_LOGIN) {
				this.name = name;
				this.pwd = pwd;
			}
		}

		public LoginAsyncTask(int type, String errorLog) {
			this.type = type;
			this.errorLog = errorLog;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (type == CommAppConstants.TYPE_LOGIN) {
					results = AppClient.Login(name, pwd);
				} else if (type == CommAppConstants.TYPE_GET_USERINFO) {
					results = AppClient.getInfo();
				} else if (type == CommAppConstants.TYPE_REPORT_ERRROR) {
					results = AppClient.postErrorMessage(errorLog);
				}
			} catch (Exception e) {
				// Marking the type FAILED makes onPostExecute show the network error instead of
				// parsing a reply that never arrived.
				type = CommAppConstants.FAILED;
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
				// A null result also covers a type that matched none of the three requests.
				if (type == CommAppConstants.FAILED || results == null) {
					AppUIHelper.ToastMessageMiddle(LoginActivity.this, "网络连接失败，请检查网络设置");
				} else {
					CommonStatus commonStatus = JsonParser.getCommonStatus(results);
					// Code 0 means success; any other code shows the server's message as a toast.
					if (commonStatus.getResultStatus().getCode() == 0) {
						if (type == CommAppConstants.TYPE_LOGIN) {
							// 判断记住密码是否选中
							if (cb_rember_user.isChecked()) {
								// When the box is ticked, the entered name and password are saved.
								// Otherwise both are cleared, so the next start shows empty fields
								// and an unticked box.
								editor.putString("LoginUser", name);
								editor.putString("LoginPwd", pwd);
								editor.commit();
							} else {
								editor.putString("LoginUser", "");
								editor.putString("LoginPwd", "");
								editor.commit();
							}
							if (pwd.equals("888888")) {
								AppUIHelper.ToastMessageMiddle(LoginActivity.this, "您的密码为初始密码，请尽快修改");
							}
							// 获取SessionId
							LoginSuccess loginSuccessbean = JsonParser.getLoginSuccess(results);
							CommAppContext.setSessionId(loginSuccessbean.getResultValue().getSessionid());
							// A second task fetches the profile; the screen change happens only
							// after that reply also succeeds.
							getInfo();

						} else if (type == CommAppConstants.TYPE_GET_USERINFO) {
							CommAppContext.setUserInfo(JsonParser.getUserInfoSuccess(results).getInfoItem());

							// 获取登录信息后启动极光推送
							CommAppContext.initJPush();
							// Push defaults to allowed when "isNeedPush" has never been stored.
							if (sharedPreferences.getBoolean("isNeedPush", true)) {
								CommAppContext.JPushAllow();
							} else {
								CommAppContext.JPushDeny();
							}
							Intent intent = new Intent(LoginActivity.this, ReservationManageActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							// Finishing the login screen keeps back on the reservation screen from
							// returning here.
							finish();
						} else if (type == CommAppConstants.TYPE_REPORT_ERRROR) {
							File errFile = new File(errorLog);
							errFile.delete();
						}
					} else {
						AppUIHelper.ToastMessageMiddle(LoginActivity.this, commonStatus.getResultStatus().getMessage());
					}
				}

			}
		}

		@Override
		protected void onPreExecute() {
			// Every task, including each error log upload, shows its own non-cancelable loading
			// dialog, which is dismissed in onPostExecute or onCancelled.
			progress = ProgressDialog.show(LoginActivity.this, "", "加载中");
			progress.setCancelable(false);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					loginAsyncTask.cancel(true);
				}
			});
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}
}
