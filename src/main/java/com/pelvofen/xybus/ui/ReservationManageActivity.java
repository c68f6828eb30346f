/*
 * Shows the signed-in user's reservations in a list. Other code can add or cancel reservations
 * through static entry points, each of which starts a ReservationManageAsyncTask. Every task shows
 * a progress dialog, runs one AppClient request off the UI thread, then reads the JSON reply's
 * status code: 0 applies the result, -2 opens the login screen, -3 asks whether to replace a
 * conflicting reservation, and any other code is toasted. A successful add or cancel chains into a
 * list refresh, and onResume refreshes too. The list data and adapter are static and shared by all
 * tasks, so initView must have run before a list refresh completes.
 */
package com.pelvofen.xybus.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.adapter.ReservationManageAdapter;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.bean.ReservationItem;
import com.pelvofen.xybus.common.JsonParser;
import com.wy.AppManager;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;

import java.util.ArrayList;

public class ReservationManageActivity extends BaseActivity{
	private TextView tv_header_title;
	private Button btn_footer_manage,btn_footer_notice,btn_footer_reservation,btn_footer_setting;
	private ListView lv_reservation_manage;
	/**
	 * Set only by the "是" button of the -3 dialog. The following cancel task takes and clears it;
	 * if that cancel succeeds, the stored temp item is added again.
	 */
	private static boolean isNeedSecondAdd = false;
	/**
	 * True for the two seconds after a first Back press; a second press inside that window exits
	 * the app.
	 */
	private boolean isExit = false;
	/**
	 * Replaced with a new empty list on each initView, then refilled in place by list refreshes so
	 * the adapter keeps the same reference.
	 */
	private static ArrayList<ReservationItem> dataList;
	private static ReservationManageAdapter adapter;
	/**
	 * Holds the most recently started task; the progress dialog's cancel listener cancels whatever
	 * task this points to at that moment.
	 */
	public  static ReservationManageAsyncTask reservationAsyncTask;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is handled here and super is not called for it, so the activity is never finished
		// directly by Back.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exit();
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * The first call sets the flag, shows a toast and posts a message that clears the flag after
	 * 2000 ms. A call while the flag is still set exits through AppManager. Example: presses at 0
	 * ms and 1500 ms exit the app; presses at 0 ms and 2500 ms only show the toast twice.
	 */
	public void exit(){
		if(!isExit){
			isExit=true;
			AppUIHelper.ToastMessageMiddle(getApplicationContext(), "再按一次退出程序");
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}else{
			AppManager.getAppManager().AppExit(this);
		}
	}
	/**
	 * Used only to clear isExit when the delayed message from exit() arrives; the message content
	 * is ignored.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			isExit=false;
			
		}
	};
	
	@Override
	public void initView() {
		tv_header_title = (TextView) findViewById(R.id.header_title_tv);
		btn_footer_manage = (Button) findViewById(R.id.btn_footer_selecter_manage);
		btn_footer_notice = (Button) findViewById(R.id.btn_footer_selecter_notice);
		btn_footer_reservation = (Button) findViewById(R.id.btn_footer_selecter_reservation);
		btn_footer_setting = (Button) findViewById(R.id.btn_footer_selecter_setting);
		tv_header_title.setText("预约管理");
		btn_footer_manage.setBackgroundResource(R.drawable.footer_manage_selected);
		btn_footer_manage.setOnClickListener(new manageOnClick());
		btn_footer_notice.setOnClickListener(new manageOnClick());
		btn_footer_reservation.setOnClickListener(new manageOnClick());
		btn_footer_setting.setOnClickListener(new manageOnClick());
		lv_reservation_manage=(ListView) findViewById(R.id.reservation_manage_list);

		dataList = new ArrayList<ReservationItem>();
		adapter = new ReservationManageAdapter(this);
		adapter.setList(dataList);
		lv_reservation_manage.setAdapter(adapter);
		// A transparent selector removes the row press highlight.
		lv_reservation_manage.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first display after initView, so returning from
		// another screen reloads current data.
		RMrefresh(this);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_reservation_manage);
	}

	/**
	 * The task type codes are TYPE_RESERCATION_MYLIST, _ADD and _CANCEL. Arguments a type does not use
	 * are passed as 0 and "".
	 */
	public static void RMrefresh(Context context){
		reservationAsyncTask = new ReservationManageAsyncTask(context,CommAppConstants.TYPE_RESERCATION_MYLIST,0,0,"");
		reservationAsyncTask.execute();
	}
	/**
	 * On success the task shows a toast and then refreshes the list.
	 */
	public static void RMadd(Context context,int id,int shiftid,String datetime){
		reservationAsyncTask = new ReservationManageAsyncTask(context,CommAppConstants.TYPE_RESERCATION_ADD,id,shiftid,datetime);
		reservationAsyncTask.execute();
	}
	/**
	 * Whether a re-add follows depends on isNeedSecondAdd at the moment the task is constructed.
	 */
	public static void RMcancel(Context context,int id){
		reservationAsyncTask = new ReservationManageAsyncTask(context,CommAppConstants.TYPE_RESERCATION_CANCEL,id,0,"");
		reservationAsyncTask.execute();
	}
	/**
	 * Being static, the task reaches the screen only through context and the static fields. The -2
	 * branch casts context to Activity, so callers pass an Activity.
	 */
	static class ReservationManageAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Set in onCancelled; onPostExecute then skips all UI work.
		 */
		private boolean isCancel = false;
		private boolean isSecondAdd = false;
		private ProgressDialog progress;
		private String results;
		private Context context;
		private int type;
		private int id;
		private int shiftid;
		private String datetime;
		
		public ReservationManageAsyncTask(Context context,int type,int id,int shiftid,String datetime){
			this.context = context;
			this.type = type;
			this.id = id;
			this.shiftid = shiftid;
			this.datetime = datetime;
			// Taking and clearing the flag here ties it to this one cancel, so a later cancel
			// started elsewhere sees false and just refreshes.
			if(type==CommAppConstants.TYPE_RESERCATION_CANCEL){
				isSecondAdd = isNeedSecondAdd;
				isNeedSecondAdd = false;
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{
				// A type outside these three leaves results null, which onPostExecute reports as a
				// network failure.
				if(type==CommAppConstants.TYPE_RESERCATION_MYLIST){
					results = AppClient.ReservationMyList();
				}else if(type==CommAppConstants.TYPE_RESERCATION_ADD){
					results = AppClient.ReservationAdd(id,shiftid,datetime);
				}else if(type==CommAppConstants.TYPE_RESERCATION_CANCEL){
					results = AppClient.ReservationCancel(id);
				}
			}catch(Exception e){
				// FAILED marks a failed request, so onPostExecute shows the network-failure toast.
				type=CommAppConstants.FAILED;
			}
			
			return null;
		}
		
		protected void onCancelled(){
			isCancel=true;
			progress.dismiss();
		}
		@Override
		protected void onPostExecute(Void result) {
			if(!isCancel){
				progress.dismiss();
				if(type!=CommAppConstants.FAILED&&results!=null){
					CommonStatus status = JsonParser.getCommonStatus(results);
					if(status.getResultStatus().getCode()==0){
			  			if(type==CommAppConstants.TYPE_RESERCATION_MYLIST){
			  				// Clearing and refilling the same list keeps the adapter's reference
			  				// valid.
			  				dataList.clear();
			  				dataList.addAll(JsonParser.getReservationList(results).getList());
			  				adapter.notifyDataSetChanged();
			  			}else if(type==CommAppConstants.TYPE_RESERCATION_ADD){
			  				AppUIHelper.ToastMessageMiddle(context, "预约成功");
			  				RMrefresh(context);
			  			}else if(type==CommAppConstants.TYPE_RESERCATION_CANCEL){
			  				// Worked chain: a -3 reply opens the dialog, and the user taps 是. That
			  				// sets the flag and calls RMcancel with the reserveid from the reply.
			  				// The cancel task captures the flag, and on code 0 it calls RMadd with
			  				// the temp item's route id, its shift id and the selected date. If
			  				// that add also gets 0, the task toasts and refreshes.
			  				if(isSecondAdd){
			  					ReservationItem item =	CommAppContext.getTempReservationItem();
			  					RMadd(context, item.getRouteid(), item.getShiftid(), CommAppContext.getReservationDateSelect());
			  				}else{
			  					AppUIHelper.ToastMessageMiddle(context, "取消成功");
			  					RMrefresh(context);
			  				}
			  			}
			  		}else if(status.getResultStatus().getCode()==-2){
			  			AppUIHelper.ToastMessageMiddle(context, status.getResultStatus().getMessage());
			  			Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);   
						((Activity) context).overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
			  		}else if(status.getResultStatus().getCode()==-3){
			  			// Code -3 replies carry a deleteItem; its reserveid is what the dialog's
			  			// yes button cancels.
			  			showDialog(context, status.getResultStatus().getMessage(), JsonParser.getReservationDelete(results).getDeleteItem().getReserveid());
			  		}else{
			  			AppUIHelper.ToastMessageMiddle(context, status.getResultStatus().getMessage());
			  		}
				}else{
					AppUIHelper.ToastMessageMiddle(context, "网络连接失败，请检查网络设置");
				}
			}
			
		}
		@Override
		protected void onPreExecute() {
			// The dialog cannot be dismissed by the user. Its cancel listener cancels the task in
			// reservationAsyncTask, which is the most recently started one.
			progress=ProgressDialog.show(context, "", "读取中");
			progress.setCancelable(false);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					reservationAsyncTask.cancel(true);
				}
			});
		}
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			
		}

	}

	/**
	 * 对话框
	 */
	private static void showDialog(final Context context,String msg,final int routeid){
		// 是 sets isNeedSecondAdd and cancels the given id, so that cancel re-adds the stored temp
		// reservation on success. 否 only closes the dialog.
		new AlertDialog.Builder(context).setTitle("信息确认") 
		.setMessage(msg) 
		.setPositiveButton("是", new DialogInterface.OnClickListener() { 

			public void onClick(DialogInterface dialog, 
			int whichButton) { 
				isNeedSecondAdd = true;
				RMcancel(context, routeid);
			} 

		}) 

		.setNegativeButton("否", new DialogInterface.OnClickListener() { 

			public void onClick(DialogInterface dialog, 
			int whichButton) { 

			} 

		}) 

		.show(); 
	}

	private class manageOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Class<?> clazz = null;
			// The manage button (this screen) matches no case and leaves clazz null, so tapping it
			// starts nothing.
			switch(v.getId()){
				case R.id.btn_footer_selecter_reservation:
					clazz = ReservationActivity.class;
					break;
				case R.id.btn_footer_selecter_notice:
					clazz=NoticeActivity.class;
					break;
				case R.id.btn_footer_selecter_setting:
					clazz = SettingActivity.class;
					break;
			}
			
			if(clazz!=null){
				Intent intent = new Intent();
				intent.setClass(ReservationManageActivity.this, clazz);
				ReservationManageActivity.this.startActivity(intent);   
				ReservationManageActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			}
		}
		
	}

}
