/*
 * Lets a signed-in user edit their profile: company, department, nickname, phone, email, a main
 * and a second station, and a portrait photo. initView fills the form from the user info cached in
 * CommAppContext. The station buttons open MapActivity, and the photo buttons start a gallery or
 * camera-plus-crop flow; both come back through onActivityResult. Fields shared across these calls
 * (flag, chooseType, isTakePhoto, firstloc, secondloc) decide what each result updates and what is
 * submitted. Submitting runs ChangeInfoAsyncTask, and on success a second task refetches the user
 * info, stores it and moves to SettingActivity.
 */
package com.pelvofen.xybus.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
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
import com.pelvofen.xybus.bean.UserInfoItem;
import com.pelvofen.xybus.common.JsonParser;
import com.pelvofen.xybus.common.util.StringUtils;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;
import com.wy.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingChangeInfoActivity extends BaseActivity{

	private static final String TAG = "UserCenterSettingAVAtarActivity";  

	/**
	 * Appended to the external storage root in chooseImage; the camera's original file and the
	 * cropped file are both saved in this directory.
	 */
	public static String WY_PORTRAIT_DIR = "/Xybus/PORTRAIT/"; 
	/**
	 * Used both as the type passed to chooseImage and as the request code of the camera intent, so
	 * a camera result arrives under this value.
	 */
	private static final int TAKEPHOTO = 1;
	/**
	 * Used both as the type passed to chooseImage and as the request code of the crop intent that
	 * follows a camera shot.
	 */
	private static final int PICKPHOTO = 2;
	//剪裁
	private static final int CROP = 200;

	private TextView tv_header_title;
	private RelativeLayout ly_header_back;

	private Button btn_footer_manage,btn_footer_notice,btn_footer_reservation,btn_footer_setting;

	private ImageView img_user;
	private Button btn_photo_book,btn_photo_make;
	private TextView tv_place_first,tv_place_second;
	private Button btn_place_first,btn_place_second;

	private TextView tv_jobnumber,tv_name;
	private EditText et_company,et_department,et_nickname,et_phone,et_email;

	private Button btn_complete;

	private ProgressDialog progress;

	private ChangeInfoAsyncTask changeInfoAsyncTask;

	/**
	 * protraitFile and protraitPath point at the cropped output file; origUri is where the camera
	 * writes the full photo and cropUri is where the crop is written.
	 */
	private File protraitFile;
	private Uri origUri;  
	private Uri cropUri;
	private Bitmap protraitBitmap;
	private String protraitPath, protraitSavePath;
	/**
	 * Becomes true once a new portrait has been shown, whatever its source; the submit step then
	 * sends protraitBitmap as the icon, otherwise it sends an empty icon string.
	 */
	private boolean isTakePhoto = false;
	private String origFileName;
	/**
	 * Remembers which flow chooseImage started, because the crop result after a camera shot and a
	 * gallery pick end up in the same setNewPhoto call.
	 */
	private int chooseType = TAKEPHOTO;
	/**
	 * Station ids sent on submit; firstloc 0 means no main station chosen and blocks submission,
	 * while secondloc may stay 0.
	 */
	private int firstloc,secondloc;	
	/**
	 * True when the main-station button opened the map and false for the second station;
	 * onActivityResult uses it to decide which slot the returned station fills.
	 */
	private boolean flag;

	/**
	 * Binds the header, footer and form views, attaches a settingOnClick listener to each button
	 * and prefills the form from CommAppContext.getUserInfo(); empty location names and icon leave
	 * the layout's defaults in place.
	 */
	@Override
	public void initView() {
		tv_header_title = (TextView) findViewById(R.id.header_title_tv);
		ly_header_back = (RelativeLayout) findViewById(R.id.header_back_rl);
		
		btn_footer_manage = (Button) findViewById(R.id.btn_footer_selecter_manage);
		btn_footer_notice = (Button) findViewById(R.id.btn_footer_selecter_notice);
		btn_footer_reservation = (Button) findViewById(R.id.btn_footer_selecter_reservation);
		btn_footer_setting = (Button) findViewById(R.id.btn_footer_selecter_setting);
		
		tv_header_title.setText("用户信息修改");
		btn_footer_setting.setBackgroundResource(R.drawable.footer_setting_selected);
		ly_header_back.setVisibility(View.VISIBLE);
		
		ly_header_back.setOnClickListener(new settingOnClick());
		btn_footer_manage.setOnClickListener(new settingOnClick());
		btn_footer_notice.setOnClickListener(new settingOnClick());
		btn_footer_reservation.setOnClickListener(new settingOnClick());
		btn_footer_setting.setOnClickListener(new settingOnClick());

		tv_place_first = (TextView) findViewById(R.id.setting_change_info_place_select_first_tv);
		tv_place_second = (TextView) findViewById(R.id.setting_change_info_place_select_second_tv);
		img_user = (ImageView) findViewById(R.id.setting_change_info_user_photo_img);
		et_company = (EditText) findViewById(R.id.setting_change_info_info_company_et);
		et_department = (EditText) findViewById(R.id.setting_change_info_info_department_et);
		et_email = (EditText) findViewById(R.id.setting_change_info_info_email_et);
		tv_jobnumber = (TextView) findViewById(R.id.setting_change_info_info_jobnumber_tv);
		tv_name = (TextView) findViewById(R.id.setting_change_info_info_name_tv);
		et_nickname = (EditText) findViewById(R.id.setting_change_info_info_nickname_et);
		et_phone = (EditText) findViewById(R.id.setting_change_info_info_phone_et);
		btn_complete = (Button) findViewById(R.id.setting_change_info_complete_btn);
		btn_photo_book = (Button) findViewById(R.id.setting_change_info_photo_book_btn);
		btn_photo_make = (Button) findViewById(R.id.setting_change_info_photo_make_btn);

		btn_place_first = (Button) findViewById(R.id.setting_change_info_place_select_first_btn);
		btn_place_second = (Button) findViewById(R.id.setting_change_info_place_select_second_btn);

		//设置点击监听器
		ly_header_back.setOnClickListener(new settingOnClick());		
		btn_complete.setOnClickListener(new settingOnClick());
		btn_photo_book.setOnClickListener(new settingOnClick());
		btn_photo_make.setOnClickListener(new settingOnClick());
		btn_place_first.setOnClickListener(new settingOnClick());
		btn_place_second.setOnClickListener(new settingOnClick());		

		//设置用户信息信息
		UserInfoItem userInfo = CommAppContext.getUserInfo();
		// The second location is stored as a string; when it is empty, secondloc stays at its
		// default of 0.
		firstloc = userInfo.getFirstloc();
		if(!userInfo.getSecondloc().equals("")){			
			secondloc = Integer.valueOf(userInfo.getSecondloc());
		}	
		
		tv_jobnumber.setText(userInfo.getEmployeeno());
		tv_name.setText(userInfo.getRealname());
		if(!userInfo.getFirstlocname().equals("")){			
			tv_place_first.setText(userInfo.getFirstlocname());
		}
		if(!userInfo.getSecondlocname().equals("")){
			tv_place_second.setText(userInfo.getSecondlocname());
		}
		et_company.setText(userInfo.getCompany());
		et_department.setText(userInfo.getDepartment());
		et_email.setText(userInfo.getEmail());
		et_nickname.setText(userInfo.getName());
		et_phone.setText(userInfo.getMobile());
		if(!userInfo.getIcon().equals("")){			
			// The cached icon is a string that AppClient.convertStringToIcon turns back into a
			// bitmap, the reverse of convertIconToString used on submit.
			img_user.setImageBitmap(AppClient.convertStringToIcon(userInfo.getIcon()));
		}		
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting_change_info);
	}

	/**
	 * Dispatches on the clicked view id. Footer tabs only set clazz, which is started after the
	 * switch, while the other cases act directly. The settings tab has no case and so does
	 * nothing.
	 */
	private class settingOnClick implements View.OnClickListener{		

		@Override
		public void onClick(View v) {

			Class clazz = null;

			switch (v.getId()) {	
			case R.id.setting_change_info_photo_book_btn:
				chooseImage(PICKPHOTO);
				break;
			case R.id.setting_change_info_photo_make_btn:
				chooseImage(TAKEPHOTO);
				break;
			case R.id.setting_change_info_place_select_first_btn:
				// Both station buttons use request code 0, the same code as the gallery picker;
				// onActivityResult tells them apart by result code.
				flag = true;
				
				Intent intent_f = new Intent(SettingChangeInfoActivity.this,MapActivity.class);
				startActivityForResult(intent_f, 0);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				break;
			case R.id.setting_change_info_place_select_second_btn:
				flag = false;
				
				Intent intent_s = new Intent(SettingChangeInfoActivity.this,MapActivity.class);
				startActivityForResult(intent_s, 0);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.setting_change_info_complete_btn:
				
				//检查填写信息
				if(StringUtils.isEmpty(et_department.getText().toString())){
					
					AppUIHelper.ToastMessageMiddle(SettingChangeInfoActivity.this, "请填写部门");
					return;
				}else if(StringUtils.isEmpty(et_company.getText().toString())){
					AppUIHelper.ToastMessageMiddle(SettingChangeInfoActivity.this, "请填写公司");
					return;
				}else if(StringUtils.isEmpty(et_phone.getText().toString())){
					AppUIHelper.ToastMessageMiddle(SettingChangeInfoActivity.this, "请填写联系方式");
					return;
				}else{
					
					if(!StringUtils.isEmpty(et_email.getText().toString())){
						if(!isEmail(et_email.getText().toString())){
							
							AppUIHelper.ToastMessageMiddle(SettingChangeInfoActivity.this, "邮箱格式不正确");
							return;
						}
					}
					if(firstloc == 0){
						AppUIHelper.ToastMessageMiddle(SettingChangeInfoActivity.this, "主站点不能为空");
						return;
					}
				}				

				//用户头像
				if(isTakePhoto){
					changeInfo(et_nickname.getText().toString(), et_department.getText().toString(), et_company.getText().toString(),
							et_phone.getText().toString(), firstloc, secondloc, et_email.getText().toString(), 
							AppClient.convertIconToString(protraitBitmap));
				}else{
					changeInfo(et_nickname.getText().toString(), et_department.getText().toString(), et_company.getText().toString(),
							et_phone.getText().toString(), firstloc, secondloc, et_email.getText().toString(), "");
				}
				break;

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
				overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				break;

			default:
				break;
			}
			if(clazz != null){
				Intent intent = new Intent();
				intent.setClass(SettingChangeInfoActivity.this, clazz);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}		
	}	
	/**
	 * Back is handled here so the activity closes with the reverse slide animation; returning true
	 * consumes it, and any other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public boolean isEmail(String Email) {//判断是否是邮箱
		String emailPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(emailPattern);
		Matcher m = p.matcher(Email);
		return m.matches();
	}

	/** 提交修改的用户信息 */
	private void changeInfo(String nickName, String department, String compangy, String phone, int firstloc,
			int secondloc, String email, String icon){
		// The task is kept in a field so the progress dialog's cancel listener can reach the
		// running task.
		changeInfoAsyncTask = new ChangeInfoAsyncTask(CommAppConstants.TYPE_CHANGE_INFO, nickName, department, compangy, phone, firstloc, secondloc,
				email, icon);
		changeInfoAsyncTask.execute();
	}

	/** 重新获取用户信息 */
	private void updateInfo(){
		// The empty strings are ignored because the constructor stores fields only for
		// TYPE_CHANGE_INFO.
		changeInfoAsyncTask = new ChangeInfoAsyncTask(CommAppConstants.TYPE_GET_USERINFO, "", "", "", "", firstloc, secondloc, "", "");
		changeInfoAsyncTask.execute();
	}

	/**
	 * Runs one server request of the given type. doInBackground stores the raw response in
	 * results, or changes type to FAILED if the call throws, and onPostExecute parses and acts on
	 * it on the UI thread.
	 */
	private class ChangeInfoAsyncTask extends AsyncTask<Void, Void, Void>{

		private int type;
		private boolean isCancel = false;
		private String results;

		//修改的信息
		private String nickName,department,compangy,phone,email,icon;
		private int firstloc,secondloc;

		public ChangeInfoAsyncTask(int type,String nickName,String department,String compangy,String phone,
				int firstloc,int secondloc,String email,String icon){

			this.type = type;
			//changeInfo
			if(type == CommAppConstants.TYPE_CHANGE_INFO){
				this.nickName = nickName;
				this.department = department;
				this.compangy = compangy;
				this.phone = phone;
				this.firstloc = firstloc;
				this.secondloc = secondloc;
				this.email = email;
				this.icon = icon;
			}		
		}	
		@Override
		protected void onCancelled() {
			// Marks the task so that onPostExecute, if it is reached, skips all result handling.
			isCancel = true;
			progress.dismiss();
		}
		@Override
		protected void onPostExecute(Void result) {
			if(isCancel == false){
				progress.dismiss();
				// A null response is treated the same as a thrown request and shows the network
				// failure toast.
				if(type != CommAppConstants.FAILED && results != null){
					CommonStatus status = JsonParser.getCommonStatus(results);
					// Code 0 means success. Code -2 shows the server message and opens
					// LoginActivity without finishing this screen, and any other code only shows
					// the server message.
					if(status.getResultStatus().getCode() == 0){

						// A successful submit does not update local state itself; it starts a TYPE_GET_USERINFO
						// refetch, and only that result replaces the stored user info and leaves
						// for SettingActivity.
						if(type == CommAppConstants.TYPE_CHANGE_INFO){						
							//更新用户信息
							updateInfo();
						}else if(type == CommAppConstants.TYPE_GET_USERINFO){
							//设置用户信息
							CommAppContext.setUserInfo(JsonParser.getUserInfoSuccess(results).getInfoItem());
							AppUIHelper.ToastMessageMiddle(SettingChangeInfoActivity.this, "修改信息成功");
							//跳转
							Intent intent = new Intent(SettingChangeInfoActivity.this,SettingActivity.class);								
							startActivity(intent);		
							overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out); 
							finish();
						}
					}else if(status.getResultStatus().getCode() == -2){
						
						AppUIHelper.ToastMessageMiddle(SettingChangeInfoActivity.this, status.getResultStatus().getMessage());
						Intent intent = new Intent();
						intent.setClass(SettingChangeInfoActivity.this, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
						
					}else{
						AppUIHelper.ToastMessageMiddle(SettingChangeInfoActivity.this, status.getResultStatus().getMessage());						
					}
				}else{
					AppUIHelper.ToastMessageMiddle(SettingChangeInfoActivity.this,
							"网络连接失败，请检查网络设置");
				}							
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {	
				
				if(type == CommAppConstants.TYPE_CHANGE_INFO){
					
					results = AppClient.changeInfo(nickName,department,compangy,phone,
							firstloc,secondloc,email,icon);					
				}else if(type == CommAppConstants.TYPE_GET_USERINFO){	
					
					results = AppClient.getInfo();				
				}			
			}catch (Exception e) {
				// Type FAILED marks a thrown request, so onPostExecute skips parsing and shows the
				// network failure message.
				type = CommAppConstants.FAILED;
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			// The dialog is stored in the activity-level progress field, which each new task
			// overwrites; the refetch task can show its own dialog because the submit task
			// dismisses its dialog before calling updateInfo.
			progress = ProgressDialog.show(SettingChangeInfoActivity.this,
					"", "修改数据中");
			progress.setCancelable(false);

			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					changeInfoAsyncTask.cancel(true);	
				}
			});
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}		
	}

	/**操作头像的相关方法 start*/
	/***
	 * 选择头像
	 */
	private void chooseImage(int type){  
		// Works only with mounted external storage; otherwise it prints a message and no picker or
		// camera starts.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
			//初始化头像文件  
			protraitSavePath = Environment.getExternalStorageDirectory().getAbsolutePath()  
					+ WY_PORTRAIT_DIR;
			File savedir = new File(protraitSavePath);  
			if (!savedir.exists()) {  
				savedir.mkdirs();  
			}  			
			// 文件夹存在，保存头像
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());  
			// 用日期作为原文件名  
			origFileName = "hybus_" + timeStamp + ".jpg";  				
			// 用日期作为文件名  
			String cropFileName = "hybus_crop_" + timeStamp + ".jpg";  
			protraitPath = protraitSavePath + cropFileName;  
			protraitFile = new File(protraitPath);  
			origUri = Uri.fromFile(new File(protraitSavePath, origFileName));  
			cropUri = Uri.fromFile(protraitFile);  
			// The camera writes to origUri and is cropped later, while the gallery picker is asked
			// to crop at once and write straight to cropUri.
			if(type == TAKEPHOTO){
				chooseType = TAKEPHOTO;
				startActionCamera(origUri);  
			}else if(type == PICKPHOTO){
				chooseType = PICKPHOTO;
				startActionPickCrop(cropUri);
			}
		} else { 
			System.out.println("无法保存上传的头像，请检查SD卡是否挂载"); 
		}  

	}

	/** 
	 * 选择图片裁剪 
	 * @param output 
	 */  
	private void startActionPickCrop(Uri output) {  
		// Asks the picker for a 1:1 crop scaled to 200×200 and written to output; it uses request
		// code 0, so the result is handled by the case 0 branch in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);  
		intent.setType("image/*");  
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);  
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 200);  
		intent.putExtra("outputY", 200);  
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);  

	}  
	/** 
	 * 相机拍照 
	 * @param output 
	 */  
	private void startActionCamera(Uri output) {  
		// Asks the camera to write the full photo to output; the TAKEPHOTO result then starts
		// startActionCrop on that file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		System.out.println("PHOTO TAKEPHOTO output:"+output);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);  
		startActivityForResult(intent, TAKEPHOTO);  
		System.out.println("PHOTO TAKEPHOTO start");
	}  

	/** 
	 * 裁剪拍照得到的图片 
	 * @param data
	 */  
	private void startActionCrop(Uri data, Uri output) {  
		// Crops the camera photo from data into output at 1:1 and 200×200. Because return-data is
		// true, the result intent may also carry the bitmap under "data", which
		// setNewPhoto(Intent) reads. The result arrives under request code PICKPHOTO.
		Intent intent = new Intent("com.android.camera.action.CROP");   
		intent.setDataAndType(data, "image/*");   
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);  
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 200);  
		intent.putExtra("outputY", 200);  
		intent.putExtra("return-data", true);   
		startActivityForResult(intent, PICKPHOTO);  
	} 
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		System.out.println("PHOTO ONRESULT");
		Log.d(TAG, "=======>onActivityResult");  
		// The map screen answers with result code MAP_SUCCESS and the gallery picker with RESULT_OK, yet
		// both use request code 0, so the result code alone tells them apart and must be checked
		// first.
		if(resultCode == CommAppConstants.MAP_SUCCESS){
			// The map result carries the station name under "station" and its id under "locid"; a
			// missing id becomes 0, which leaves a main station unset for the submit check.
			System.out.println("STATION:"+data.getStringExtra("station"));
			if(flag){
				tv_place_first.setText(data.getStringExtra("station"));
				firstloc = data.getIntExtra("locid", 0);
			}else{
				tv_place_second.setText(data.getStringExtra("station"));
				secondloc = data.getIntExtra("locid", 0);
			}
		}else if(resultCode == RESULT_OK) {   
			switch(requestCode){  
			case 0:  //选择图片
			// The crop started after a camera shot returns under PICKPHOTO too, so it lands
			// here as well; setNewPhoto then uses chooseType to pick the file path or the returned
			// bitmap.
			case PICKPHOTO:
				setNewPhoto(data);   
				break;  
			case TAKEPHOTO: //调用相机
				System.out.println("PHOTO TAKEPHOTO middle");
				// Chains into the crop step, reading the camera's original file and writing to the
				// crop file chosen in chooseImage.
				if (origUri != null) {   
					startActionCrop(origUri, cropUri);// 裁剪图片    
				}else{
					Log.d(TAG, "操作出错,请重试！"); 
				}    
				break;  
			}   
		}  
	} 
	/**  
	 * 保存新头像  
	 */  
	private void setNewPhoto() {   
		System.out.println("protraitPath="+protraitPath);


		Log.d(TAG, protraitPath);
		// Loads a 200×200 thumbnail from the crop file only if the path was set and the file
		// exists; otherwise it just logs, and isTakePhoto keeps its previous value.
		if (protraitPath != null && !"".equals(protraitPath) && protraitFile.exists()) {   
			protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);      
			img_user.setImageBitmap(protraitBitmap);
			isTakePhoto = true;
		} else {
			Log.d(TAG, "操作失败,请重试!");  
		}
	} 

	/** * 保存新头像 */ 
	private void setNewPhoto(Intent picdata) {   
		// A gallery pick already wrote the cropped file, so it is read from disk. After a camera
		// crop, the bitmap returned in the extras is saved to protraitPath at quality 100 and read
		// back from that file. If no extras came back, the method falls back to the file on disk.
		if(chooseType == PICKPHOTO){
			Log.d(TAG, "chooseType == PICKPHOTO");  
			setNewPhoto();  
		}else{
			Bundle extras = picdata.getExtras();   
			if (extras != null) {    
				Log.d(TAG, "extras != null");  
				System.out.println("======>extras != null");

				Bitmap photo = extras.getParcelable("data");   
				try {    
					ImageUtils.saveImageToSD(protraitPath, photo, 100); 
					File file = new File(protraitPath);
					protraitBitmap = ImageUtils.getBitmapByFile(file);

					img_user.setImageBitmap(protraitBitmap); 
					isTakePhoto = true;
				} catch (IOException e) {    
					e.printStackTrace();   
					AppUIHelper.ToastMessageMiddle(SettingChangeInfoActivity.this, "操作失败,请重试!");
				}     
			} else { 
				Log.d(TAG, "extras == null");  
				setNewPhoto();  
			}  
		}
	}  
	/**操作头像的相关方法 end*/

}
