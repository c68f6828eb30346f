/*
 * Shows an about page. initView starts AboutAsyncTask, which fetches the content through AppClient
 * off the UI thread and, on a status-0 JSON reply, renders the returned HTML in a WebView. Status
 * -2 opens the login screen and other codes toast the server message. A request that throws, or a
 * null reply, shows a network-failure toast. The task's progress dialog lives in the activity
 * field progress, which onCancelled, onPostExecute and onDestroy each dismiss.
 */
package com.pelvofen.xybus.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.common.JsonParser;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;

public class SettingAboutActivity extends BaseActivity {
	private RelativeLayout ly_header_back;
	private Button btn_footer_manage,btn_footer_notice,btn_footer_reservation,btn_footer_setting;
	private TextView tv_header_title;
	/**
	 * Assigned in the task's onPreExecute, so it stays null until the task has started.
	 */
	private ProgressDialog progress;
	private WebView about_WebView;
	/**
	 * Started once per initView; onDestroy cancels it.
	 */
	private AboutAsyncTask aboutAsyncTask;
	@Override
	public void initView() {
		tv_header_title = (TextView) findViewById(R.id.header_title_tv);
		ly_header_back = (RelativeLayout) findViewById(R.id.header_back_rl);
		btn_footer_manage = (Button) findViewById(R.id.btn_footer_selecter_manage);
		btn_footer_notice = (Button) findViewById(R.id.btn_footer_selecter_notice);
		btn_footer_reservation = (Button) findViewById(R.id.btn_footer_selecter_reservation);
		btn_footer_setting = (Button) findViewById(R.id.btn_footer_selecter_setting);
		tv_header_title.setText("关于我们");
		btn_footer_setting.setBackgroundResource(R.drawable.footer_setting_selected);
		ly_header_back.setVisibility(View.VISIBLE);
		ly_header_back.setOnClickListener(new settingOnClick());
		btn_footer_manage.setOnClickListener(new settingOnClick());
		btn_footer_notice.setOnClickListener(new settingOnClick());
		btn_footer_reservation.setOnClickListener(new settingOnClick());
		btn_footer_setting.setOnClickListener(new settingOnClick());
		about_WebView=(WebView) findViewById(R.id.setting_about_wb);
		aboutAsyncTask = new AboutAsyncTask();
		aboutAsyncTask.execute();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting_about);
	}

	@Override
	protected void onDestroy() {
		// 关闭时取消仍在进行的请求并关闭对话框
		aboutAsyncTask.cancel(true);
		progress.dismiss();
		super.onDestroy();
	}

	/**
	 * Back closes the screen with the reverse slide animation. Other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			SettingAboutActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}
		// Returning true for Back marks the key as consumed, so the default handler does not act
		// on it as well.
		return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

   private class AboutAsyncTask extends AsyncTask<Void, Void, Void>{
	   private String results;
	   /**
	    * Stays 0 unless the request throws, in which case it becomes FAILED.
	    */
	   private int type;
	   /**
	    * Set in onCancelled; onPostExecute checks it and does nothing once it is set.
	    */
	   private boolean isCancel = false;
	@Override
	protected Void doInBackground(Void... params) {
		  try{
			   results = AppClient.getAbout();
			  } catch( Exception e){
				   type=CommAppConstants.FAILED;
			  }
		return null;
	}
	@Override
	protected void onCancelled() {
		isCancel=true;
		progress.dismiss();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		if(!isCancel){
			progress.dismiss();
			// A null reply is treated the same as a thrown request.
			if(type!=CommAppConstants.FAILED&&results!=null){
				 CommonStatus status = JsonParser.getCommonStatus(results);
				 if(status.getResultStatus().getCode()==0){
					
					 // The content field of the parsed about item is the HTML body shown in the
					 // WebView.
					 String html = JsonParser.getAboutSuccess(results).getAboutItem().getContent();
					 System.out.println("URL"+html);
					 // The markup is handed over as it is (not percent-encoded), so '#' and '%' stay
					 // text, and non-ASCII text is decoded as UTF-8.
					 about_WebView.getSettings().setDefaultTextEncodingName("UTF-8");
					 about_WebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				 }else if(status.getResultStatus().getCode()==-2){//未登录
		  				AppUIHelper.ToastMessageMiddle(SettingAboutActivity.this, status.getResultStatus().getMessage());
		  				Intent intent = new Intent();
						intent.setClass(SettingAboutActivity.this, LoginActivity.class);
						SettingAboutActivity.this.startActivity(intent);   
						SettingAboutActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		  			}else{
				  		AppUIHelper.ToastMessageMiddle(SettingAboutActivity.this, status.getResultStatus().getMessage());
				  	}
			}else{
				AppUIHelper.ToastMessageMiddle(SettingAboutActivity.this, "网络连接失败，请检查网络设置");
			}
		}
	}
	@Override
	protected void onPreExecute() {
		// The dialog cannot be dismissed by the user; its cancel listener cancels the task held in
		// aboutAsyncTask.
		progress=ProgressDialog.show(SettingAboutActivity.this, "", "加载中");
		progress.setCancelable(false);
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				aboutAsyncTask.cancel(true);
			}
		});
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		
	}

   }

   /**
    * The setting button matches no case, so tapping the current tab does nothing. The header back
    * area finishes this screen and leaves clazz null, so no new screen starts.
    */
   private class settingOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Class<?> clazz = null;
			switch(v.getId()){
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
				finish();
				SettingAboutActivity.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				break;
			}
			
			if(clazz!=null){
				Intent intent = new Intent();
				intent.setClass(SettingAboutActivity.this, clazz);
				SettingAboutActivity.this.startActivity(intent);   
				// Forward navigation uses the right-in slide; closing this screen uses the
				// opposite pair.
				SettingAboutActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			}
		}
		
	}
	
}
