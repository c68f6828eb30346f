/*
 * Lets the user edit an existing notice passed in the launching Intent. initView fills the title,
 * content and optional image. The submit button checks both text fields, then editMessage starts a
 * background request carrying the notice id. A new picture can come from the camera or the
 * gallery: chooseImage builds a timestamped target path under external storage, and
 * onActivityResult routes the result to one of the two setNewPhoto overloads, which downsample the
 * picture, write it to that path and set isTakePhoto. Only after that flag is set does submit send
 * protraitPath as the image, and the server's reply decides whether the screen closes, opens the
 * login screen or shows a message.
 */
package com.pelvofen.xybus.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.bean.MessageListItem;
import com.pelvofen.xybus.common.JsonParser;
import com.pelvofen.xybus.common.util.StringUtils;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;
import com.wy.utils.ImageUtils;
import com.wy.widget.RemoteImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 编辑通知公告
 */
public class SettingMessageEditActivity extends BaseActivity {
	private static final String TAG = "UserCenterSettingAVAtarActivity";
	
	// 拍照
	private static final int TAKEPHOTO = 0x1;
	// 从相册选择
	private static final int PICKPHOTO = 0x2;

	/**
	 * Appended to the external storage root to form the folder for new photo files; chooseImage
	 * creates the folder if it is absent.
	 */
	public static String WY_PORTRAIT_DIR = "/Xybus/PORTRAIT/";

	/**
	 * For camera shots this is the file at protraitPath; for gallery picks it becomes the picked
	 * source file, so it can then differ from protraitPath.
	 */
	private File protraitFile;
	
	private Bitmap protraitBitmap;
	/**
	 * Target path of the resized image sent with the edit, built in chooseImage and also stored in
	 * preferences under "protraitPath".
	 */
	private String protraitPath;
	private String protraitSavePath;
	private String origFileName;
	private Uri origUri;
	private Uri cropUri;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	private TextView tv_header_title;
	private RelativeLayout ly_header_back;
	private Button btn_footer_manage;
	private Button btn_footer_notice;
	private Button btn_footer_reservation;
	private Button btn_footer_setting;
	/**
	 * Set once a photo has been loaded and written; until then submit sends an empty image string
	 * instead of protraitPath.
	 */
	private boolean isTakePhoto = false;
	
	
	private RemoteImageView img_user;
	private Button btn_complete;
	private EditText et_title;
	private EditText et_content;
	private Button btn_photo_book;
	private Button btn_photo_make;
	/**
	 * Notice being edited, read from the "item" extra; its id identifies the notice in the
	 * request.
	 */
	private MessageListItem item;
	
	/**
	 * Static so the progress dialog's cancel listener inside the task can reach the running
	 * instance.
	 */
	private static MessageAsyncTask messageAsyncTask;
	
	

	@Override
	public void initView() {
		sharedPreferences = getSharedPreferences("xybus",
				Context.MODE_PRIVATE);
		// The editor is used by chooseImage to store the target photo path.
		editor = sharedPreferences.edit();
		tv_header_title = (TextView) findViewById(R.id.header_title_tv);
		ly_header_back = (RelativeLayout) findViewById(R.id.header_back_rl);
		btn_footer_manage = (Button) findViewById(R.id.btn_footer_selecter_manage);
		btn_footer_notice = (Button) findViewById(R.id.btn_footer_selecter_notice);
		btn_footer_reservation = (Button) findViewById(R.id.btn_footer_selecter_reservation);
		btn_footer_setting = (Button) findViewById(R.id.btn_footer_selecter_setting);
		tv_header_title.setText("通知公告");
		btn_footer_setting.setBackgroundResource(R.drawable.footer_setting_selected);
		ly_header_back.setVisibility(View.VISIBLE);
		ly_header_back.setOnClickListener(new settingOnClick());
		btn_footer_manage.setOnClickListener(new settingOnClick());
		btn_footer_notice.setOnClickListener(new settingOnClick());
		btn_footer_reservation.setOnClickListener(new settingOnClick());
		btn_footer_setting.setOnClickListener(new settingOnClick());
		
		img_user = (RemoteImageView) findViewById(R.id.setting_message_photo_img);
		btn_complete = (Button) findViewById(R.id.setting_message_complete_btn);
		et_title = (EditText) findViewById(R.id.setting_message_title_et);
		et_content = (EditText) findViewById(R.id.setting_message_content_et);
		btn_photo_book = (Button) findViewById(R.id.setting_message_photo_book_btn);
		btn_photo_make = (Button) findViewById(R.id.setting_message_photo_make_btn);
		
		btn_complete.setText("修改通知公告");
		btn_complete.setOnClickListener(new settingOnClick());
		btn_photo_book.setOnClickListener(new settingOnClick());
		btn_photo_make.setOnClickListener(new settingOnClick());
		
		// An empty image string hides the preview; otherwise the existing image is loaded from its
		// URL.
		item = (MessageListItem) getIntent().getSerializableExtra("item");
		et_title.setText(item.getTitle());
		et_content.setText(item.getContent());
		if(item.getImage().equals("")){
			img_user.setVisibility(View.GONE);
		}else{
			img_user.setVisibility(View.VISIBLE);
			img_user.setImageUrl(item.getImage());
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen with the same slide animation as the header back button.
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		// Back is consumed here; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting_message);
	}

	/**
	 * One listener class serves the header, footer, submit and photo buttons by view id; only the
	 * footer tabs set clazz, and that screen is started after the switch.
	 */
	private class settingOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Class<?> clazz = null;
			switch (v.getId()) {
			case R.id.header_back_rl:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			case R.id.btn_footer_selecter_manage:// 预约
				clazz = ReservationManageActivity.class;
				break;
			case R.id.btn_footer_selecter_notice:// 通知
				clazz = NoticeActivity.class;
				break;
			case R.id.btn_footer_selecter_reservation:// 预定
				clazz = ReservationActivity.class;
				break;
			// The setting tab is this screen's own tab, so nothing is started.
			case R.id.btn_footer_selecter_setting:// 我的
				
				break;
			case R.id.setting_message_complete_btn:
				// Title is checked before content, and the first empty field stops the submit with
				// its own toast.
				if(StringUtils.isEmpty(et_title.getText().toString())){
					AppUIHelper.ToastMessageMiddle(SettingMessageEditActivity.this,"请填写标题");
					return;
				}
				if(StringUtils.isEmpty(et_content.getText().toString())){
					AppUIHelper.ToastMessageMiddle(SettingMessageEditActivity.this,"请填写内容");
					return;
				}	
				// A photo chosen in this session is sent by its local path; otherwise the image
				// argument is empty.
				if(isTakePhoto){
					editMessage(et_title.getText().toString(), et_content.getText().toString(), 
							protraitPath);
				}else{
					editMessage(et_title.getText().toString(), et_content.getText().toString(), 
							"");
				}
				 
				break;
			case R.id.setting_message_photo_book_btn:
				chooseImage(PICKPHOTO);
				break;
			case R.id.setting_message_photo_make_btn:
				chooseImage(TAKEPHOTO);
				break;
			}
			if (clazz != null) {
				Intent intent = new Intent();
				intent.setClass(SettingMessageEditActivity.this, clazz);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				
			}
		}
	}
	/**
	 * Each call builds and starts a new task, replacing the static reference; the notice id always
	 * comes from item.
	 */
	protected void editMessage(String title,String content, String image){
		// TYPE_MESSAGE_ADD is only a placeholder type. The task only ever compares type with FAILED,
		// which doInBackground sets when the request throws.
		messageAsyncTask = new MessageAsyncTask(this, CommAppConstants.TYPE_MESSAGE_ADD,item.getId(), title, content,image);
		messageAsyncTask.execute();
	}
	
	/**
	 * Runs the edit request off the main thread, shows a blocking progress dialog meanwhile, and
	 * turns the JSON reply into a toast plus navigation.
	 */
	private class MessageAsyncTask extends AsyncTask<Void, Void, Void> {
		private String title;
		private String content;
		private String image;
		private int id;
		private Context context; 
		private ProgressDialog progress;
		private boolean isCancel = false;
		private String results;
		public MessageAsyncTask(Context context, int type,int id, String title, String content,String image) {
			this.context = context;
			this.type = type;
			this.title = title;
			this.content = content;
			this.image = image;
			this.id =id;
		}
		private int type;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception from the request switches type to FAILED, and results then stays
				// null.
				results = AppClient.addMessage(""+id, title, content,image);
			} catch (Exception e) {
				type = CommAppConstants.FAILED;
			}

			return null;
		}

		@Override
		protected void onCancelled() {// 任务取消监听返回操作
			// Marks the task so onPostExecute shows nothing after a cancel.
			isCancel = true;
			progress.dismiss();
		}

		@Override
		protected void onPostExecute(Void param) {
			if (!isCancel) {
				progress.dismiss();
				// A null results also covers a request that returned null without throwing.
				if (type == CommAppConstants.FAILED|| results==null) {
					AppUIHelper.ToastMessageMiddle(context, "网络连接失败，请检查网络设置");
				} else {
					CommonStatus reportResult = JsonParser
							.getCommonStatus(results);
					// Server code 0 closes this screen, -2 shows the server message and opens the
					// login screen without closing this one, and any other code shows the server
					// message.
					if (reportResult.getResultStatus().getCode() == 0) {
						AppUIHelper.ToastMessageMiddle(
								context, "修改成功");
						finish();
						overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_right_out);
					}else if(reportResult.getResultStatus().getCode()==-2){
						AppUIHelper.ToastMessageMiddle(SettingMessageEditActivity.this, reportResult.getResultStatus()
								.getMessage());
						Intent intent = new Intent();
						intent.setClass(SettingMessageEditActivity.this,
								LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_right_out);
						
					}else {
						AppUIHelper.ToastMessageMiddle(
								context, reportResult.getResultStatus()
										.getMessage());
					}

				}
			}
		}

		@Override
		protected void onPreExecute() {
			// The dialog stays up until onPostExecute or onCancelled dismisses it.
			progress = ProgressDialog.show(context, "", "加载中");
			progress.setCancelable(false);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					messageAsyncTask.cancel(true);

				}
			});
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Both photo sources share this setup so that either result can be written to the same
	 * protraitPath.
	 */
	private void chooseImage(final int type) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			protraitSavePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ WY_PORTRAIT_DIR;
			File savedir = new File(protraitSavePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}

			// The timestamp has one-second resolution, so two calls within the same second produce
			// the same file names.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());

			origFileName = "hybus_" + timeStamp + ".jpg";
			String cropFileName = "hybus_crop_" + timeStamp + ".jpg";
			protraitPath = protraitSavePath + cropFileName;
			protraitFile = new File(protraitPath);
			// commit writes synchronously, so the path is stored before the camera or picker
			// returns; setNewPhoto(Intent) reads it back from preferences.
			editor.putString("protraitPath", protraitPath);
			editor.commit();

			cropUri = Uri.fromFile(protraitFile);

			if (type == TAKEPHOTO) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full-size shot straight to protraitFile through this Uri.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
				startActivityForResult(intent, TAKEPHOTO);
			} else if (type == PICKPHOTO) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The gallery chooser uses request code 0 rather than PICKPHOTO, which is why
				// onActivityResult handles it under case 0.
				startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
			}

		} else {
			// With no mounted storage nothing is launched, and protraitPath keeps its previous
			// value.
			System.out.println("无法保存上传的头像，请检查SD卡是否挂载");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码为成功时
		Log.d(TAG, "=======>onActivityResult");
		// Cancelled results are ignored, as are request codes other than 0 and TAKEPHOTO.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				setNewPhoto(data);
				break;
			case TAKEPHOTO:
				setNewPhoto();
				break;
			}
		}
	}

	private void setNewPhoto() {
		System.out.println("SetNewPhoto:" + protraitPath + "  "
				+ protraitFile.exists());

		// The file exists only if the camera actually saved a shot to cropUri.
		if (protraitPath != null && !"".equals(protraitPath)
				&& protraitFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			/*
			 * 先设置为true,不占内存，只是获取bitmap宽高
			 */
			options.inJustDecodeBounds = true;
			// This first pass returns no pixels; it only fills outWidth and outHeight for the
			// sample-size choice.
			protraitBitmap = BitmapFactory.decodeFile(protraitFile.getPath(),
					options);
			options.inJustDecodeBounds = false;
			int w = options.outWidth;
			int h = options.outHeight;
			float hh = 800f;
			float ww = 800f;
			// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
			int be = 1;// be=1表示不缩放
			// This picks the sample size from the longer side. For 3264x2448, 3264/800 = 4.08
			// truncates to 4. A square image is scaled by its width.
			if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
				be = (int) (options.outWidth / ww);
			} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
				be = (int) (options.outHeight / hh);
			}
			if (be <= 0)
				be = 1;
			// The decoder rounds inSampleSize down to a power of two, so a computed value of 4
			// decodes at a quarter of each side and 3 at half.
			options.inSampleSize = be;// 设置缩放比例
			protraitBitmap = BitmapFactory.decodeFile(protraitFile.getPath(),
					options);
			// Camera photos may carry an EXIF rotation, so the decoded bitmap is turned upright
			// before it is written back.
			int degree = readPictureDegree(protraitFile.getPath());
			protraitBitmap=rotaingImageView(degree,protraitBitmap);
			try {
				// Overwrites the same file at JPEG quality 30, so the file later uploaded is the
				// downsampled, rotated version.
				FileOutputStream out = new FileOutputStream(protraitFile);
				if (protraitBitmap.compress(Bitmap.CompressFormat.JPEG, 30, out)) {
					out.flush();
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The preview and the isTakePhoto flag are updated even if writing the file failed.
			img_user.setImageBitmap(protraitBitmap);
			img_user.setVisibility(View.VISIBLE);
			isTakePhoto=true;
		} else {
			Log.d(TAG, "操作失败,请重试!");
		}
	}

	private void setNewPhoto(Intent picdata) {
		// Resolves the picked content Uri to a file path through the MediaStore DATA column of the
		// first cursor row.
		Uri contactData = picdata.getData();
		// 查询所选图片的文件路径
		String[] proj ={MediaStore.Images.Media.DATA};
		Cursor actualimagecursor = managedQuery(contactData,proj,null,null,null);   
        int actual_image_column_index = actualimagecursor    
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);    
        actualimagecursor.moveToFirst();    
        String img_path = actualimagecursor.getString(actual_image_column_index);
		protraitFile = new File(img_path);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		/*
		 * 先设置为true,不占内存，只是获取bitmap宽高
		 */
		options.inJustDecodeBounds = true;
		protraitBitmap = BitmapFactory.decodeFile(protraitFile.getPath(),
				options);
		options.inJustDecodeBounds = false;
		int w = options.outWidth;
		int h = options.outHeight;
		float hh = 800f;
		float ww = 800f;
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// For a 1080x1920 portrait image the height branch applies: 1920 / 800 = 2.4, truncated to
		// 2.
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (options.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (options.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		options.inSampleSize = be;// 设置缩放比例
		protraitBitmap = BitmapFactory.decodeFile(protraitFile.getPath(),
				options);
		
		try {
			// The destination is the path chooseImage stored before launching the picker, so the
			// picked file itself is left unchanged; unlike the camera path, no EXIF rotation is
			// applied here.
			protraitPath = sharedPreferences.getString("protraitPath", "");
			ImageUtils.saveImageToSD(protraitPath, protraitBitmap, 30);
			img_user.setImageBitmap(protraitBitmap);
			img_user.setVisibility(View.VISIBLE);
			isTakePhoto = true;
		} catch (IOException e) {
			AppUIHelper.ToastMessageMiddle(SettingMessageEditActivity.this, "操作失败,请重试!");
		}
	}


	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; any other orientation value, and a
	 * file that cannot be read, give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface
					.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return degree;
	}

	/**
	 * Returns a new bitmap rotated by angle with filtering on; for 90 or 270 degrees the width and
	 * height swap.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}


	/**
	 * Sets the list's height to the sum of its item heights plus the dividers between them, so it
	 * can show every row without scrolling on its own. For three 100-pixel rows with a 2-pixel
	 * divider: 300 + 2 * 2 = 304. A list with no adapter is left unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的适配器
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View的宽高
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
