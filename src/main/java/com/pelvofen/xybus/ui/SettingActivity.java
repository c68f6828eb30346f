/*
 * Drives the settings screen: it wires header and footer navigation, account rows, a push switch
 * stored in shared preferences, a customer-service call prompt and an offline map download
 * control. initView runs first, finding views, attaching listeners, reading the stored push flag
 * and setting the download button from the map engine's saved progress. onResume then refreshes
 * user details, app update status and the manager-only message row each time the screen returns.
 * One download button serves download, pause, continue, update and delete by swapping its text and
 * click listener, and engine callbacks through onGetOfflineMapState move it between those states
 * until onDestroy releases the engine.
 */
package com.pelvofen.xybus.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.wy.AppManager;
import com.wy.common.AppClient;
import com.wy.common.UpdateManager;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity implements MKOfflineMapListener  {

	private TextView tv_header_title;
	private Button btn_footer_manage;
	private Button btn_footer_notice;
	private Button btn_footer_reservation;
	private Button btn_footer_setting;
	
	private Button btn_logout;
	private Button btn_download;
	
	
	
	private RelativeLayout ly_info;
	private RelativeLayout ly_change_pwd;
	private RelativeLayout ly_message;
	private RelativeLayout ly_feedback;
	private RelativeLayout ly_about;
	private RelativeLayout ly_version;
	
	private ImageView img_user,img_push;
	private TextView tv_company,tv_name,tv_need_update,tv_update,tv_tip,tv_phone;
	
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * Set by the first back press and cleared by mHandler two seconds later; a second back press
	 * while it is still true exits the whole app.
	 */
	private boolean isExit= false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the default handling that would finish only this
		// activity never runs.
		if (keyCode == event.KEYCODE_BACK) {
		  exit();
		  return false;
		} else {
		  return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * On the first press it arms isExit and queues message 0 with a 2000 ms delay; a press before
	 * that message arrives calls AppExit. For example, presses at 0 s and 1.5 s exit, while
	 * presses at 0 s and 2.5 s only show the toast again.
	 */
	public void exit() {
		  if (!isExit) {
		    isExit = true;
		    AppUIHelper.ToastMessageMiddle(getApplicationContext(), "再按一次退出程序");
		    mHandler.sendEmptyMessageDelayed(0, 2000);
		  } else {
		    AppManager.getAppManager().AppExit(SettingActivity.this);
		  }
	}
	
	/**
	 * Any message clears isExit; only exit() sends one, so it acts as the timeout for the double
	 * press.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	  
	@Override
	public void initView() {
		
		tv_header_title = (TextView) findViewById(R.id.header_title_tv);
		btn_footer_manage = (Button) findViewById(R.id.btn_footer_selecter_manage);
		btn_footer_notice = (Button) findViewById(R.id.btn_footer_selecter_notice);
		btn_footer_reservation = (Button) findViewById(R.id.btn_footer_selecter_reservation);
		btn_footer_setting = (Button) findViewById(R.id.btn_footer_selecter_setting);
		
		tv_header_title.setText("系统设置");
		btn_footer_setting.setBackgroundResource(R.drawable.footer_setting_selected);
		
		// Every clickable view gets a new instance of the same stateless listener, which
		// dispatches on the view id.
		btn_footer_manage.setOnClickListener(new settingOnClick());
		btn_footer_notice.setOnClickListener(new settingOnClick());
		btn_footer_reservation.setOnClickListener(new settingOnClick());
		btn_footer_setting.setOnClickListener(new settingOnClick());
		
		btn_logout=(Button) findViewById(R.id.setting_main_logout_btn);
		btn_download=(Button) findViewById(R.id.setting_main_map_download_btn);
		
		img_user=(ImageView) findViewById(R.id.setting_main_user_img);
		img_push=(ImageView) findViewById(R.id.setting_main_push_img);
		
		tv_company=(TextView)findViewById(R.id.setting_main_user_company_tv);
		tv_name=(TextView)findViewById(R.id.setting_main_user_name_tv);
		tv_need_update=(TextView)findViewById(R.id.setting_main_need_update_tv);
		tv_update=(TextView)findViewById(R.id.setting_main_update_tv);
		tv_tip=(TextView) findViewById(R.id.setting_main_map_tip_tv);
		tv_phone=(TextView) findViewById(R.id.setting_main_phone_tv);
		tv_phone.setText(CommAppConstants.CUSTOMER_SERVICE_TEL);
		
		ly_about=(RelativeLayout)findViewById(R.id.setting_main_about_ly);
		ly_change_pwd=(RelativeLayout)findViewById(R.id.setting_main_change_pwd_ly);
		ly_version=(RelativeLayout)findViewById(R.id.setting_main_version_ly);
		ly_feedback=(RelativeLayout)findViewById(R.id.setting_main_feedback_ly);
		ly_info=(RelativeLayout)findViewById(R.id.setting_main_info_ly);
		ly_message=(RelativeLayout)findViewById(R.id.setting_main_message_ly);
		
		btn_logout.setOnClickListener(new settingOnClick());
		btn_download.setOnClickListener(new settingOnClick());
		ly_about.setOnClickListener(new settingOnClick());
		ly_change_pwd.setOnClickListener(new settingOnClick());
		ly_feedback.setOnClickListener(new settingOnClick());
		ly_info.setOnClickListener(new settingOnClick());
		ly_message.setOnClickListener(new settingOnClick());
		ly_version.setOnClickListener(new settingOnClick());
		img_push.setOnClickListener(new settingOnClick());
		tv_phone.setOnClickListener(new settingOnClick());
		
		// "isNeedPush" defaults to true when absent, so a fresh install shows the switch on; the
		// click handler uses the same default so both agree.
		sharedPreferences = getSharedPreferences("xybus", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		if(sharedPreferences.getBoolean("isNeedPush", true)){
			img_push.setBackgroundResource(R.drawable.setting_switch_on);
		}else{
			img_push.setBackgroundResource(R.drawable.setting_switch_off);
		}
		
		// The engine must be initialised with this activity as listener before searchCity or
		// getUpdateInfo are called.
		mOffline=new MKOfflineMap();
		mOffline.init(SettingActivity.this);
		// Only the first result is used, and its id becomes cityId for every later start, pause
		// and remove. If the search returns null or nothing, the button keeps the settingOnClick
		// listener, whose switch has no case for it, so a click does nothing.
		ArrayList<MKOLSearchRecord> records = mOffline.searchCity("上海市");
		if(records!= null && records.size()>0){
			MKOLSearchRecord mkolSearchRecord = records.get(0);
			cityId= mkolSearchRecord.cityID;
			MKOLUpdateElement updateInfo = mOffline.getUpdateInfo(mkolSearchRecord.cityID);
			//处于下载的不同阶段,按钮进行不同的设置
			int ratio=0;
			if (updateInfo != null) {
				ratio=updateInfo.ratio;
				System.out.println("updateInfo:"+updateInfo.cityID+updateInfo.cityName+"updateInfo.size:"+updateInfo.size+" mkolSearchRecord.size:"+mkolSearchRecord.size);
			}
			// A ratio of 100 offers update when a newer map was flagged, otherwise delete. A ratio
			// of 0 offers a fresh download. Any other value, such as 45, shows 45% in the tip and
			// a continue button wired to the download listener.
			if (ratio == 100) {
				tv_tip.setText(String.format("%s", "下载完成"));
				if(isHasNew){	//检测更新按钮
					btn_download.setBackgroundResource(R.drawable.btn_grey_9);
					btn_download.setText(R.string.offline_map_update);
            		btn_download.setOnClickListener(onUpdateBtnClick);
            		// The flag is cleared once the update button has been offered.
            		isHasNew = false;
				}else{	//删除按钮
					btn_download.setBackgroundResource(R.drawable.btn_grey_9);
					btn_download.setText(R.string.offline_map_delete);
            		btn_download.setOnClickListener(onDelBtnClick);
				}
			}else if(ratio == 0){
				btn_download.setBackgroundResource(R.drawable.btn_grey_9);
				btn_download.setText(R.string.offline_map_download);
        		btn_download.setOnClickListener(onDownloadBtnClick);
        		tv_tip.setText("");
			}else{
				btn_download.setBackgroundResource(R.drawable.btn_grey_9);
				btn_download.setText(R.string.offline_map_continue);
        		btn_download.setOnClickListener(onDownloadBtnClick);
        		tv_tip.setText(String.format("%s : %d%%","已下载", ratio));
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// These are read on each resume rather than once in initView, so changes to the shared
		// user info appear when this screen comes back into view.
		tv_company.setText(CommAppContext.getUserInfo().getCompany());
		tv_name.setText(CommAppContext.getUserInfo().getRealname());
		// The icon string is decoded only when non-empty; otherwise the image keeps its layout
		// default.
		if(!CommAppContext.getUserInfo().getIcon().equals("")){
			img_user.setImageBitmap(AppClient.convertStringToIcon(CommAppContext.getUserInfo().getIcon()));
		}
		
		if(CommAppContext.isNeedUpdateApk){
			tv_need_update.setVisibility(View.VISIBLE);
			tv_update.setVisibility(View.GONE);
		}else{
			tv_need_update.setVisibility(View.GONE);
			tv_update.setVisibility(View.VISIBLE);
			tv_update.setText(CommAppContext.getVersionCode());
		}
		
		// Only the role "manager" sees the message row; every other role has it hidden.
		if(CommAppContext.getUserInfo().getRolename().equals("manager")){
			//展示消息通知
			ly_message.setVisibility(View.VISIBLE);
		}else{
			//隐藏消息通知
			ly_message.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void onDestroy() {
		// 释放离线地图引擎
		mOffline.destroy();
		super.onDestroy();
	}
	
	/**
	 * Set true by a version-update callback and read in initView to choose update over delete when
	 * the map is fully downloaded.
	 */
	private boolean isHasNew = false;
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener(){

	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

	     // Returning true for the first back event swallows it; with setCancelable(false) the call
	     // dialog can then close only through its buttons.
	     if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()== 0){  
	   return true;
	  }
	     return false;
	 }
	};
	private class settingOnClick implements View.OnClickListener{

		 

		@Override
		public void onClick(View v) {
			// clazz stays null for actions handled in place (push switch, call, update check, the
			// current footer tab), so the navigation block below is skipped for them.
			Class<?> clazz = null;
			boolean isback=false;
			switch (v.getId()) {
			case R.id.setting_main_push_img://开关
				
				// Flips the stored flag, commits it synchronously, then updates the icon and the
				// push registration so all three match.
				if(sharedPreferences.getBoolean("isNeedPush", true)){
					//直接关闭推送
					editor.putBoolean("isNeedPush", false);
					editor.commit();
					img_push.setBackgroundResource(R.drawable.setting_switch_off);
					CommAppContext.JPushDeny();
				}else{
					editor.putBoolean("isNeedPush", true);
					editor.commit();
					img_push.setBackgroundResource(R.drawable.setting_switch_on);
					CommAppContext.JPushAllow();
				}
				
				break;
			case R.id.setting_main_phone_tv://打电话
				new AlertDialog.Builder(SettingActivity.this).setTitle("提示信息").setMessage("是否拨打客服电话？").setOnKeyListener(keylistener).setCancelable(false)
				.setNegativeButton("否", new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						  return;  
					}  
				}).setPositiveButton("是",new DialogInterface.OnClickListener() {    
                	
            	    

        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				// ACTION_CALL dials at once, without a dialer screen, using the number
        				// shown in tv_phone; the platform requires the call-phone permission for
        				// it.
        				Intent phoneIntent = new Intent(Intent.ACTION_CALL, 
        						Uri.parse("tel:" + tv_phone.getText().toString()));
        				startActivity(phoneIntent);
        			}
				}).show();
				break;
			case R.id.setting_main_info_ly://跳转到修改个人信息页面
				clazz=SettingChangeInfoActivity.class;
				break;
			case R.id.setting_main_change_pwd_ly:  //跳转到修改密码页面
				clazz=SettingChangePwdActivity.class;
				break;
			case R.id.setting_main_message_ly://跳转到消息通知界面
				clazz=SettingMessageActivity.class;
				break;
			case R.id.setting_main_feedback_ly://跳转到意见反馈界面
				clazz=SettingFeedbackMainActivity.class;
				break;
			case R.id.setting_main_about_ly://跳转到关于我们界面
				clazz=SettingAboutActivity.class;
				break;
			case R.id.setting_main_version_ly:  //版本更新
				UpdateManager upManager = UpdateManager.getUpdateManager();
				upManager.checkAppUpdateXY(SettingActivity.this, true);
				break;
			case R.id.setting_main_logout_btn://退出登录
					clazz=LoginActivity.class;
					// Marks logout so the transition below runs the reverse animation pair instead
					// of the forward one.
					isback=true;
				break;
			case R.id.btn_footer_selecter_manage://管理
				clazz=ReservationManageActivity.class;
				break;
			case R.id.btn_footer_selecter_reservation://预约
				clazz=ReservationActivity.class;
				break;
			case R.id.btn_footer_selecter_notice://通知
				clazz=NoticeActivity.class;
				break;
			case R.id.btn_footer_selecter_setting://设置
				break;
			default:
				break;
			}
			// Every navigation starts the target screen without finishing this one.
			if (clazz != null) {
				// 跳转
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, clazz);
				startActivity(intent);
				if(isback){
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out); 
				}
				else{
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out); 
				}
			}
		}
		
	}

	/**
	 * 下载按钮点击的回调函数
	 */
	private View.OnClickListener onDownloadBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// start reports whether the engine accepted the request; on success the button becomes
			// pause, on failure it is left unchanged and a retry toast is shown.
			if (mOffline.start(cityId)) {
				btn_download.setBackgroundResource(R.drawable.btn_grey_9);
				btn_download.setText(R.string.offline_map_pause);
				btn_download.setOnClickListener(onPauseBtnClick);
			} else {
				AppUIHelper.ToastMessageMiddle(SettingActivity.this, "操作失败请重试！");
			}
		}
	};
	/**
	 * 暂停按钮点击的回调函数
	 */
	private View.OnClickListener onPauseBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A successful pause turns the button into continue, wired back to onDownloadBtnClick
			// so the next click calls start again.
			if (mOffline.pause(cityId)) {
				btn_download.setBackgroundResource(R.drawable.btn_grey_9);
				btn_download.setText(R.string.offline_map_continue);
				btn_download.setOnClickListener(onDownloadBtnClick);
			} else {
				AppUIHelper.ToastMessageMiddle(SettingActivity.this, "操作失败请重试！");
			}
		}
	};
	/**
	 * 删除按钮点击的回调函数
	 */
	private View.OnClickListener onDelBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// After a successful remove the button returns to its initial download state and the
			// progress tip is cleared.
			if (mOffline.remove(cityId)) {
				AppUIHelper.ToastMessageMiddle(SettingActivity.this, "删除成功");
				btn_download.setBackgroundResource(R.drawable.btn_grey_9);
				btn_download.setText(R.string.offline_map_download);
				btn_download.setOnClickListener(onDownloadBtnClick);
				tv_tip.setText("");
			} else {
				AppUIHelper.ToastMessageMiddle(SettingActivity.this, "操作失败请重试！");
			}
		}
	};
	/**
	 * 更新按钮点击的回调函数
	 */
	private View.OnClickListener onUpdateBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Update is a remove followed by a fresh start of the same city; this only logs
			// whether the restart began, and updateDownloadState switches the button to delete
			// once progress reaches 100.
			if (mOffline.remove(cityId)) {
				if (mOffline.start(cityId)) {
					Log.d("SettingActivity", String.format("download Offline map start"));
				} else {
					Log.d("SettingActivity", String.format("download Offline map not start"));
				}
			} else {
				AppUIHelper.ToastMessageMiddle(SettingActivity.this, "操作失败请重试！");
			}
		}
	};
	
	/**
	 * Set in initView from the first search result and left at 0 when the search finds nothing.
	 */
	private int cityId;
	private MKOfflineMap mOffline = null;
	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
            // 处理下载进度更新
            if (update != null) {
            	updateDownloadState(update.ratio);
            }
            
			break;
		}
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			// 有新离线地图安装
			Log.d(LOG_TAG,  String.format("add offlinemap num:%d", state));
			break;
		case MKOfflineMap.TYPE_VER_UPDATE: {
			// 可以更新离线地图
            MKOLUpdateElement e = mOffline.getUpdateInfo(state);
            if (e != null) {
            	isHasNew = true;
            	Log.d("OfflineDemo", String.format("%d has new offline map: ", e.cityID));
            }
			break;
		}
		default:
			break;
		}

	}
		
	/**
	 * At 100 the tip shows completion and the button becomes delete; below 100 only the tip
	 * changes, for example 37 gives the downloaded label with 37%, and the button keeps whatever
	 * listener it already had.
	 */
	public void updateDownloadState(int ratio){
		//处于下载的不同阶段,按钮进行不同的设置
		if (ratio == 100) {
			tv_tip.setText(String.format("%s", "下载完成"));
			btn_download.setBackgroundResource(R.drawable.btn_grey_9);
			btn_download.setText(R.string.offline_map_delete);
    		btn_download.setOnClickListener(onDelBtnClick);
		} else {
			tv_tip.setText(String.format("%s : %d%%", "已下载",ratio));
		}
	}

}
