/*
 * Collects a member registration form, checks it on the UI thread and sends it to the server in a
 * background task, with an optional square portrait. One click listener handles the header back
 * area and every button. The photo buttons go through chooseImage, which prepares file URIs under
 * external storage and starts either the camera or an album pick with crop. Results come back
 * through onActivityResult, which also receives the station chosen in MapActivity. The station ids
 * firstloc and secondloc, the portrait bitmap and the isTakePhoto flag are shared fields: those
 * results write them, and the complete button reads them to build the request. RegisterAsyncTask
 * then calls AppClient.Register off the main thread and opens LoginActivity when the result code
 * is zero.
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
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.CommonStatus;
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

public class RegisterActivity extends BaseActivity {
	private TextView tv_header_title;
	private TextView tv_place_first;
	private TextView tv_place_second;
	private ImageView img_user;
	private RelativeLayout ly_header_back;
	private Button btn_complete;
	private Button btn_photo_book;
	private Button btn_photo_make;
	private Button btn_place_first;
	private Button btn_place_second;
	
	private EditText et_company;
	private EditText et_department;
	private EditText et_email;
	private EditText et_jobnumber;
	private EditText et_name;
	private EditText et_nickname;
	private EditText et_phone;
	private EditText et_pwd;
	private EditText et_pwd_confirm;
	
	/**
	 * Kept so the progress dialog's cancel listener can cancel the running task; each register
	 * call replaces it.
	 */
	private RegisterAsyncTask registerAsyncTask;
	/**
	 * Shared with RegisterAsyncTask, which creates it in onPreExecute and dismisses it in
	 * onCancelled or onPostExecute.
	 */
	private ProgressDialog progress;

	/**
	 * Crop output file at protraitPath; setNewPhoto() checks that it exists before loading it.
	 */
	private File protraitFile;
	private Bitmap protraitBitmap;
	private String protraitPath;
	/**
	 * Becomes true only once a portrait bitmap has been shown. The complete button then sends that
	 * bitmap as an icon string, and otherwise sends an empty string.
	 */
	private boolean isTakePhoto = false;
	private String origFileName;
	private String protraitSavePath;
	
	/**
	 * Appended to the external storage root; the leading and trailing slashes let file names be
	 * joined to it directly.
	 */
	public static String WY_PORTRAIT_DIR = "/Xybus/PORTRAIT/";
	
	/**
	 * Request codes: a camera capture uses TAKEPHOTO and the crop after it uses PICKPHOTO, while
	 * the album pick and the map both use 0.
	 */
	private static final int TAKEPHOTO = 1;
	private static final int PICKPHOTO = 2;
	private static final int CROP = 200;
	private static final String TAG = "UserCenterSettingAVAtarActivity";

	/**
	 * cropUri points at protraitFile and receives the cropped or picked square image; origUri
	 * receives the full camera shot.
	 */
	private Uri cropUri;
	private Uri origUri;
	
	/**
	 * Station ids from MapActivity, where 0 means none chosen. A first station is required to
	 * register; the second is optional.
	 */
	private int firstloc;
	private int secondloc;
	
	/**
	 * True when the first station button opened the map and false for the second; it decides which
	 * station the map result fills in.
	 */
	private boolean flag;

	@Override
	public void initView() {
		tv_header_title = (TextView) findViewById(R.id.header_title_tv);
		ly_header_back = (RelativeLayout) findViewById(R.id.header_back_rl);
		ly_header_back.setVisibility(View.VISIBLE);
		tv_header_title.setText("注册会员");
		tv_place_first = (TextView) findViewById(R.id.register_place_select_first_tv);
		tv_place_second = (TextView) findViewById(R.id.register_place_select_second_tv);
		img_user = (ImageView) findViewById(R.id.register_user_photo_img);
		et_company = (EditText) findViewById(R.id.register_info_company_et);
		et_department = (EditText) findViewById(R.id.register_info_department_et);
		et_email = (EditText) findViewById(R.id.register_info_email_et);
		et_jobnumber = (EditText) findViewById(R.id.register_info_jobnumber_et);
		et_name = (EditText) findViewById(R.id.register_info_name_et);
		et_nickname = (EditText) findViewById(R.id.register_info_nickname_et);
		et_phone = (EditText) findViewById(R.id.register_info_phone_et);
		et_pwd = (EditText) findViewById(R.id.register_info_pwd_et);
		et_pwd_confirm = (EditText) findViewById(R.id.register_info_pwd_confirm_et);
		btn_complete = (Button) findViewById(R.id.register_complete_btn);
		btn_photo_book = (Button) findViewById(R.id.register_photo_book_btn);
		btn_photo_make = (Button) findViewById(R.id.register_photo_make_btn);
		btn_place_first = (Button) findViewById(R.id.register_place_select_first_btn);
		btn_place_second = (Button) findViewById(R.id.register_place_select_second_btn);

		ly_header_back.setOnClickListener(new registernOnClick());
		btn_complete.setOnClickListener(new registernOnClick());
		btn_photo_book.setOnClickListener(new registernOnClick());
		btn_photo_make.setOnClickListener(new registernOnClick());
		btn_place_first.setOnClickListener(new registernOnClick());
		btn_place_second.setOnClickListener(new registernOnClick());
		
		// Zero marks both stations as unselected, which the complete button checks for the first
		// station.
		secondloc = 0;
		firstloc = 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Plays the reverse of the slide pair used when this screen opens others.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

		}
		// Back is consumed here; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_register);
	}
	
	/**
	 * 注册页面点击监听器
	 * 
	 */
	private class registernOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.header_back_rl:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			case R.id.register_photo_book_btn:
				chooseImage(PICKPHOTO); //从相册中选择
				break;
			case R.id.register_photo_make_btn:
				chooseImage(TAKEPHOTO); //拍照
				break;
			// Both station buttons launch MapActivity with request code 0, so only flag tells
			// their results apart.
			case R.id.register_place_select_first_btn:
				flag = true;
				Intent intent_f = new Intent(RegisterActivity.this,MapActivity.class);
				startActivityForResult(intent_f,0);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.register_place_select_second_btn:
				flag = false;
				Intent intent_s = new Intent(RegisterActivity.this,MapActivity.class);
				startActivityForResult(intent_s,0);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			
			case R.id.register_complete_btn:
				// Checks run in a fixed order, and each failure shows one toast and stops at the
				// first problem. The password needs at least 6 characters, so "12345" is rejected
				// for its length. The nickname is not checked.
				if (StringUtils.isEmpty(et_pwd.getText().toString())) {
					AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "请填写密码");
					break;
				}else{
					if (et_pwd.getText().toString().length()<6) {
						AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "填写密码长度未符合要求");
						break;
					}
				}
				if (StringUtils.isEmpty(et_pwd_confirm.getText().toString())) {
					AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "请确认密码");
					break;
				}else{
					if (et_pwd_confirm.getText().toString().length()<6) {
						AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "确认密码长度未符合要求");
						break;
					}
				}

				if (StringUtils.isEmpty(et_jobnumber.getText().toString())) {
					AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "请填写工号");
					break;	
				}
				if (StringUtils.isEmpty(et_name.getText().toString())) {
					AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "请填写真实姓名");
					break;	
				}
				if (StringUtils.isEmpty(et_department.getText().toString())) {
					AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "请填写部门");
					break;	
				}
				if (StringUtils.isEmpty(et_company.getText().toString())) {
					AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "请填写公司");
					break;	
				}
				if (StringUtils.isEmpty(et_phone.getText().toString())) {
					AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "请填写联系方式");
					break;	
				}
				
				// The match is checked only after every required field is filled, so an empty job
				// number is reported before a mismatch.
				if (!et_pwd.getText().toString().equals(et_pwd_confirm.getText().toString())) {
					AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "请确认两次密码填写相同");
					break;
				}
				if (firstloc == 0) {
					AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "请选取主站点");
					break;
				}
				// Rejected even though its six characters pass the length check.
				if (et_pwd.getText().toString().equals("888888")) {
					AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "密码不能为默认密码");
					break;
				}
				// Email is optional, and an empty field skips the format check.
				if (!StringUtils.isEmpty(et_email.getText().toString()) && !isEmail(et_email.getText().toString())) {
					AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "邮箱格式不正确");
					break;	
				}
				
				// AppClient.convertIconToString turns protraitBitmap into the string sent as the
				// icon.
				if (isTakePhoto) {
					register(et_nickname.getText().toString(), et_pwd.getText().toString(), et_jobnumber.getText().toString(),et_name.getText().toString(),
							et_department.getText().toString(),et_company.getText().toString(),et_phone.getText().toString(),firstloc,secondloc,et_email.getText().toString(),AppClient.convertIconToString(protraitBitmap));
				}else{
		  
					register(et_nickname.getText().toString(), et_pwd.getText().toString(), et_jobnumber.getText().toString(),et_name.getText().toString(),
							et_department.getText().toString(),et_company.getText().toString(),et_phone.getText().toString(),firstloc,secondloc,et_email.getText().toString(),"");
				}
			default:
				break;
			}
		}
	}
	/**
	 * 邮箱正则验证
	 * @param email
	 * @return
	 */
	
	public boolean isEmail(String email) {

		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

		Pattern p = Pattern.compile(regex);

		Matcher m = p.matcher(email);

		return m.matches();
	}
	
	/**
	 * Carries one registration request. doInBackground sends the fields copied in by the
	 * constructor, and onPostExecute turns the raw response into a toast or a move to the login
	 * screen.
	 */
	private class RegisterAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Stays 0 unless the request throws, when it becomes CommAppConstants.FAILED.
		 */
		private int type;

		/**
		 * Set by onCancelled so that onPostExecute skips all of its handling.
		 */
		private boolean isCancel = false;

		private String results;
		private String nickName;
		private String pwd;
		private String employeeno;
		private String realName;
		private String department;
		private String compangy;
		private String phone;
		private int    firstloc;
		private int secondloc;
		private String email;
		private String icon;
		

		public RegisterAsyncTask(String nickName,String pwd,String employeeno,String realName,String department,String compangy,String phone,int firstloc,int secondloc,String email,String icon) {
			super();
			this.nickName = nickName;
			this.pwd = pwd;
			this.employeeno = employeeno;
			this.realName = realName;
			this.department = department;
			this.compangy = compangy;
			this.phone = phone;
			this.firstloc = firstloc;
			this.secondloc = secondloc;
			this.email = email;
			this.icon  = icon;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs on the worker thread. results stays null if Register throws, which
				// onPostExecute also treats as a network error.
				results = AppClient.Register(nickName, pwd,employeeno,realName,department,compangy,phone,firstloc,secondloc,email,icon);
			} catch (Exception e) {
				// 网络错误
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
				// An exception (type FAILED) and a null response both count as a network failure.
				if (type == CommAppConstants.FAILED || results == null) {
					AppUIHelper.ToastMessageMiddle(
							RegisterActivity.this, "网络连接失败，请检查网络设置");
				} else {
					CommonStatus status = JsonParser
							.getCommonStatus(results);
					// A result code of 0 means success; any other code shows the server's own
					// message.
					if (status.getResultStatus().getCode() == 0) {
						AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "注册成功！");
						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this, LoginActivity.class);
						// Starts LoginActivity on top; this activity is not finished here.
						RegisterActivity.this.startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

					} else {
						AppUIHelper.ToastMessageMiddle(RegisterActivity.this,status.getResultStatus().getMessage());
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {

			// Shown before the request starts. Because it is made non-cancelable, back presses do
			// not dismiss it.
			progress = ProgressDialog.show(RegisterActivity.this, "", "注册中");
			progress.setCancelable(false);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					// Cancels through the stored field, so registerAsyncTask must be the task that
					// opened this dialog.
					registerAsyncTask.cancel(true);
				}
			});
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * Each call builds a new task, because an AsyncTask instance can be executed only once.
	 */
	private void register(String nickName,String pwd,String employeeno,String realName,String department,String compangy,String phone,int firstloc,int secondloc,String email,String icon) {
		registerAsyncTask = new RegisterAsyncTask(nickName, pwd,employeeno, realName, department, compangy, phone, firstloc, secondloc, email,icon);
		registerAsyncTask.execute();
	}
	/**
	 * Builds both file names from one timestamp, so the original and the crop of a single pick
	 * belong together. Nothing is launched when external storage is not mounted.
	 */
	private void chooseImage(int type) { // type 表示拍照或从相册中选择
		//如果SdCard处于挂载状态，直接保存
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			protraitSavePath = Environment.getExternalStorageDirectory().getAbsolutePath()+WY_PORTRAIT_DIR;	//设置图片保存路径
			File savedir=new File(protraitSavePath);
			if(!savedir.exists()){
				savedir.mkdirs();
			}
			// Second-level timestamp, giving names such as hybus_<14 digits>.jpg for the original
			// and hybus_crop_<same digits>.jpg for the crop.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());//当前时间的字符串,格式为年月日/小时分秒
			origFileName = "hybus"+"_"+timeStamp+".jpg";	//原始文件名			
			String cropFileName = "hybus"+"_"+"crop"+"_"+timeStamp+".jpg"; //剪切后文件名
			
			protraitPath = protraitSavePath+cropFileName;
			protraitFile = new File(protraitPath);
			
			origUri = Uri.fromFile(new File(protraitSavePath, origFileName));
			cropUri = Uri.fromFile(protraitFile);
			
			
			if(type == TAKEPHOTO){
				// setNewPhoto(Intent) reads chooseType later to decide whether the crop result
				// arrives as a file or as extras.
				chooseType = TAKEPHOTO;
				startActionCamera(origUri);//拍照
			}else if(type == PICKPHOTO){	//从相册中选择
				chooseType = PICKPHOTO;
				// The album pick writes its cropped result straight to cropUri, so it needs no
				// separate crop step.
				startActionPickCrop(cropUri);
			}
	   }else{
		   System.out.println("无法保存上传的头像，请检查SD卡是否挂载");
	   }
	}
	
	//判断intent类型
	private int chooseType = TAKEPHOTO;
	
	/**
	 * 从相册中剪切
	 * @param output
	 */
	private void startActionPickCrop(Uri output) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Asks for a 1:1 crop scaled to 200 by 200 pixels and written to the output URI.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);// 输出X方向的像素
		intent.putExtra("outputY", 200);
		// Request code 0 is shared with the map, so onActivityResult tells them apart by result
		// code.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}
	
	private void startActionCamera(Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// The full-size shot goes to origUri, and its result comes back under TAKEPHOTO to be
		// cropped.
		startActivityForResult(intent, TAKEPHOTO);
	}
	
	private void startActionCrop(Uri data, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// Asks the cropper to hand back the cropped bitmap in the "data" extra as well, which
		// setNewPhoto(Intent) reads for camera shots.
		intent.putExtra("return-data", true);
		// Using PICKPHOTO here sends the crop result to setNewPhoto instead of into another crop.
		startActivityForResult(intent, PICKPHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode:" + requestCode);
		System.out.println("resultCode=" + resultCode);
		Log.d(TAG, "=======>onActivityResult");
		// Map picks share request code 0 with the album pick, so they are told apart by result
		// code MAP_SUCCESS instead; since MAP_SUCCESS is not RESULT_OK, the photo switch below is
		// skipped for them.
		if(resultCode == CommAppConstants.MAP_SUCCESS){			
			System.out.println("STATION:"+data.getStringExtra("station"));
			// Shows the station name and stores its id in the slot chosen by flag. A missing locid
			// reads as 0, which counts as not selected.
			if (flag) {
				tv_place_first.setText(data.getStringExtra("station"));
				firstloc = data.getIntExtra("locid", 0);
			}else{
				tv_place_second.setText(data.getStringExtra("station"));
				secondloc = data.getIntExtra("locid", 0);
			}
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A finished capture starts a crop of the saved original into cropUri.
			case TAKEPHOTO:	//拍照
				if(origUri != null){					
					startActionCrop(origUri, cropUri);
				}else{
					Log.d(TAG,"操作出错,请重试！");
				}
				break;
			// Album picks and camera crops both end in setNewPhoto, which uses chooseType to pick
			// the right source.
			case 0:	//从相册中选择并剪切
			case PICKPHOTO:	//拍照后剪切
				setNewPhoto(data);
				break;
				
			}
		}
	}
	
	private void setNewPhoto(){	//直接显示
		System.out.println("protraitPath="+protraitPath);
		Log.d(TAG,protraitPath);
		// Shows the image only if the cropped file exists. Otherwise it only writes a log line,
		// and isTakePhoto keeps its value.
		if(protraitPath != null && !"".equals(protraitPath) && protraitFile.exists()){			
			//由于Android摄像头拍出的照片通常较大,直接生成Bitmap容易OOM,这里调用ImageUtils中的缩放创建,可根据需要调整大小			
			protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);
			img_user.setImageBitmap(protraitBitmap);
			isTakePhoto = true;
		}else{
			Log.d(TAG,"操作失败,请重试!");
		}
	}
	/**
	 * 剪切完成设置新个人头像
	 */
	private void setNewPhoto(Intent picdata) {
		if (chooseType  == PICKPHOTO) {	//从相册中选择的,剪切后直接显示
			Log.d(TAG, "chooseType == PICKPHOTO");
			setNewPhoto();
		} else {	//从相机拍摄的图,剪切后保存并显示
			Bundle extras = picdata.getExtras();
			if (extras != null) {
				Log.d(TAG, "extras != null");
				System.out.println("======>extras != null");
				// This bitmap is present because startActionCrop sets return-data.
				Bitmap photo = extras.getParcelable("data");
				try {
					//由于需要保存在本地,这里直接调用保存图片方法（也可直接拿Bitmap使用）
					ImageUtils.saveImageToSD(protraitPath, photo, 100);
					File file = new File(protraitPath);
					
					//获取文件对应Bitmap对象：
					protraitBitmap = ImageUtils.getBitmapByFile(file);
					img_user.setImageBitmap(protraitBitmap);
					isTakePhoto = true;
				} catch (IOException e) {
					e.printStackTrace();
					// When saving fails, the previous portrait and isTakePhoto stay unchanged.
					AppUIHelper.ToastMessageMiddle(RegisterActivity.this, "操作失败,请重试!");
				}
			} else {
				Log.d(TAG, "extras == null");
				// Without extras, falls back to the file the cropper wrote to cropUri.
				setNewPhoto();
			}
		}
	}
}
