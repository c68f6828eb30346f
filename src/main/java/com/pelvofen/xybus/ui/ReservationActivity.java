/*
 * Runs a bus-reservation screen that lists buses for one station and date and has footer tabs to
 * other screens. initView wires the buttons to a click listener. When the user has a main station,
 * it stores tomorrow's date and that station in CommAppContext and loads the list. Station
 * switches, the keyword search, the map result and a successful add all reload through
 * refreshBustList, which starts a ReservationAsyncTask. In onPostExecute the task fills the static
 * dataList, reports an error, opens login, or chains a cancel and an add. refreshBustList writes
 * to btn_date, which initView sets, so initView must have run first.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.adapter.BusListAdapter;
import com.pelvofen.xybus.bean.BusListItem;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.common.JsonParser;
import com.pelvofen.xybus.scrollerpicker.DatePop;
import com.wy.AppManager;
import com.wy.common.AppClient;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;
import com.wy.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReservationActivity extends BaseActivity {

	private Button btn_footer_manage;
	private Button btn_footer_notice;
	private Button btn_footer_reservation;
	private Button btn_footer_setting;
	private TextView tv_header_title;
	/**
	 * Static so the static refreshBustList can show the current bus date on it without an activity
	 * instance.
	 */
	private static Button btn_date;
	private Button btn_search;
	private Button btn_station_first;
	private Button btn_station_second;
	private Button btn_station_show;
	private EditText et_search;

	private ListView lv_reservation;
	/**
	 * Static so the static task can refresh the list; the adapter is given dataList once, and
	 * later loads change that same list in place.
	 */
	private static BusListAdapter adapter;
	private static ArrayList<BusListItem> dataList;

	 /**
	  * Back does not reach super; it goes to exit, which decides between a warning toast and
	  * quitting the app.
	  */
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

			if ( keyCode == KeyEvent.KEYCODE_BACK ) {
				exit();
				return false;
			}
			else
				return super.onKeyDown(keyCode, event);
		}
		
		/**
		 * Set by the first Back press and cleared by mHandler two seconds later; a second press
		 * while it is true exits the app.
		 */
		private boolean isExit=false;
		/**
		 * Any message it receives resets isExit, so its only job is to end the double-press
		 * window.
		 */
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg)
			{
				super.handleMessage(msg);
				isExit=false;
			}
		};
		
		public void exit()
		{
			if(!isExit)
			{
				isExit=true;
				AppUIHelper.ToastMessageMiddle(getApplicationContext(), "再按一次退出程序");
				// Example: a press at 0 s shows the toast, a press at 1.5 s exits, but a press at
				// 2.5 s finds the flag cleared and shows the toast again.
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}
			else
			{
				AppManager.getAppManager().AppExit(this);
			}
		}
	
	@Override
	public void initView() {

		tv_header_title = (TextView) findViewById(R.id.header_title_tv);

		btn_footer_manage = (Button) findViewById(R.id.btn_footer_selecter_manage);
		btn_footer_notice = (Button) findViewById(R.id.btn_footer_selecter_notice);
		btn_footer_reservation = (Button) findViewById(R.id.btn_footer_selecter_reservation);
		btn_footer_setting = (Button) findViewById(R.id.btn_footer_selecter_setting);

		tv_header_title.setText("我要预约");
		// Marks the reservation tab as the selected footer tab.
		btn_footer_reservation.setBackgroundResource(R.drawable.footer_reservation_selected);

		// Each button gets its own listener instance, but all run the same switch on the view id.
		btn_footer_manage.setOnClickListener(new reservationOnClick());
		btn_footer_notice.setOnClickListener(new reservationOnClick());
		btn_footer_reservation.setOnClickListener(new reservationOnClick());
		btn_footer_setting.setOnClickListener(new reservationOnClick());

		btn_date = (Button) findViewById(R.id.reservation_date_btn);
		btn_search = (Button) findViewById(R.id.reservation_search_btn);
		btn_station_first = (Button) findViewById(R.id.reservation_station_first_btn);
		btn_station_second = (Button) findViewById(R.id.reservation_station_second_btn);
		btn_station_show = (Button) findViewById(R.id.reservation_station_show_btn);
		et_search = (EditText) findViewById(R.id.reservation_search_et);
		lv_reservation = (ListView) findViewById(R.id.reservation_list_lv);

		// The adapter keeps a reference to dataList, so later updates clear and refill this list
		// and then call notifyDataSetChanged.
		adapter = new BusListAdapter(this);
		dataList = new ArrayList<BusListItem>();
		adapter.setList(dataList);

		lv_reservation.setAdapter(adapter);
		// A transparent selector hides the row highlight on touch.
		lv_reservation.setSelector(new ColorDrawable(Color.TRANSPARENT));

		btn_date.setOnClickListener(new reservationOnClick());
		btn_search.setOnClickListener(new reservationOnClick());
		btn_station_first.setOnClickListener(new reservationOnClick());
		btn_station_second.setOnClickListener(new reservationOnClick());
		btn_station_show.setOnClickListener(new reservationOnClick());

		// A first station of 0 means no main station is set. The dialog cannot be dismissed by
		// Back (keylistener) or by touching outside it (setCancelable(false)). Its only button
		// opens SettingActivity, and no list is loaded on this path.
		if (CommAppContext.getUserInfo().getFirstloc() == 0) {

			new AlertDialog.Builder(this).setTitle("提示信息").setMessage("未设置主站点，请设置")
					.setOnKeyListener(keylistener).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(ReservationActivity.this, SettingActivity.class);
							startActivity(intent);
							// 实现缓慢移动界面的效果
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
						}
					}).show();

		} else {

			btn_station_show.setText(CommAppContext.getUserInfo().getFirstlocname());

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

			Date nowDate = new Date();

			// The default bus date is tomorrow, formatted yyyy-MM-dd. Adding to DAY_OF_YEAR lets
			// Calendar roll over month and year ends.
			Calendar rightNow = Calendar.getInstance();
			rightNow.setTime(nowDate);
			rightNow.add(Calendar.DAY_OF_YEAR, 1);
			nowDate = rightNow.getTime();
			CommAppContext.setBusDate(df.format(nowDate));
			// Storing date and station in CommAppContext lets every later refresh, date pick or
			// add reuse them.
			CommAppContext.setBusLocId(CommAppContext.getUserInfo().getFirstloc());

			refreshBustList(this, CommAppConstants.TYPE_BUSLIST_ID,
					CommAppContext.getBusLocId() + "", "",
					CommAppContext.getBusDate());

		}

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_reservation);
	}

	/**
	 * Consumes the first Back key event so the dialog stays open; other keys return false and get
	 * normal handling.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Footer cases only choose a target class and navigate after the switch; all other cases act
	 * inline and leave clazz null. The reservation tab falls to default, so tapping the current
	 * tab does nothing.
	 */
	private class reservationOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Class<?> clazz = null;
			switch (v.getId()) {
			case R.id.btn_footer_selecter_manage:
				clazz = ReservationManageActivity.class;
				break;
			case R.id.btn_footer_selecter_notice:
				clazz = NoticeActivity.class;
				break;
			case R.id.btn_footer_selecter_setting:
				clazz = SettingActivity.class;
				break;
			case R.id.reservation_date_btn:

				CommAppContext.setReservationDataDate(CommAppContext.getBusDate());

				DatePop date = new DatePop(ReservationActivity.this, CommAppConstants.ACTION_RESERVATION, CommAppContext.getBusLocId(), 0);
				date.showAtLocation(
						(View) ReservationActivity.this.findViewById(R.id.reservation_list_lv),// 这里的reservation_list_lv需要与布局文件中定义的相同，否则无法定位弹出框。
						Gravity.BOTTOM, 0, 0);
				break;
			case R.id.reservation_search_btn:
				// A search (TYPE_BUSLIST_KEY) sends the keyword with an empty station. A station load
				// (TYPE_BUSLIST_ID) does the reverse.
				if (!StringUtils.isEmpty(et_search.getText().toString())) {
					// The keyword search keeps the current bus date; the stored station id is left
					// unchanged for later station loads.
					refreshBustList(ReservationActivity.this,
							CommAppConstants.TYPE_BUSLIST_KEY, "", et_search
									.getText().toString(), CommAppContext
									.getBusDate());
				} else {
					AppUIHelper.ToastMessageMiddle(
							ReservationActivity.this, "请填写查询字段");
				}
				break;

			case R.id.reservation_station_first_btn:

				btn_station_show.setText(CommAppContext.getUserInfo().getFirstlocname());
				// The active station button gets a transparent background and the other gets its
				// switch drawable, so the highlight shows which station is loaded.
				btn_station_first.setBackgroundResource(android.R.color.transparent);
				btn_station_second
						.setBackgroundResource(R.drawable.btn_reservation_search_switch_right);
				CommAppContext.setBusLocId(CommAppContext.getUserInfo().getFirstloc());

				refreshBustList(ReservationActivity.this,
						CommAppConstants.TYPE_BUSLIST_ID, CommAppContext.getBusLocId()
								+ "", "", CommAppContext.getBusDate());

				break;

			case R.id.reservation_station_second_btn:
				// The second station is a string where "0" or empty means unset; the break leaves
				// the station unchanged. Any other value must be numeric for Integer.valueOf
				// below.
				if (CommAppContext.getUserInfo().getSecondloc().equals("0") || CommAppContext.getUserInfo().getSecondloc().equals("")) {
					AppUIHelper.ToastMessageMiddle(
							ReservationActivity.this, "未设置次站点");
					break;
				} else {

					btn_station_show.setText(CommAppContext.getUserInfo().getSecondlocname());
					btn_station_first
							.setBackgroundResource(R.drawable.btn_reservation_search_switch_left);
					btn_station_second
							.setBackgroundResource(android.R.color.transparent);
					CommAppContext.setBusLocId(Integer.valueOf(CommAppContext
							.getUserInfo().getSecondloc()));

					refreshBustList(ReservationActivity.this,
							CommAppConstants.TYPE_BUSLIST_ID,
							CommAppContext.getBusLocId() + "", "",
							CommAppContext.getBusDate());
				}
				break;
			case R.id.reservation_station_show_btn:
				Intent intent = new Intent(ReservationActivity.this,
						MapActivity.class);
				// Request code 0; the chosen station comes back through onActivityResult.
				startActivityForResult(intent, 0);
				ReservationActivity.this
				.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			default:
				break;
			}
			// Only the three footer tab cases reach this block with clazz set.
			if (clazz != null) {
				Intent intent = new Intent();
				intent.setClass(ReservationActivity.this, clazz);
				startActivity(intent);
				// 实现缓慢移动界面的效果
				ReservationActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);

			}
		}

	}

	/**
	 * Holds the most recently started task so the progress dialog's cancel listener can reach it;
	 * each helper overwrites it.
	 */
	static ReservationAsyncTask reservationAsyncTask;

	/**
	 * One task runs per call: type TYPE_RESERCATION_ADD adds a reservation, TYPE_RESERCATION_CANCEL
	 * cancels one, and any other type (TYPE_BUSLIST_ID by station, TYPE_BUSLIST_KEY by keyword) loads
	 * the bus list. After an exception the type becomes FAILED, which onPostExecute reports as a
	 * network failure.
	 */
	static class ReservationAsyncTask extends AsyncTask<Void, Void, Void> {

		private int type;
		private String locid;
		private String key;
		private String datetime;
		private int routeid;
		private int shiftid;

		private ProgressDialog progress;
		private boolean isCancel = false;
		private Context context;
		private String results;

		/**
		 * Only the fields the type needs are kept: an add keeps routeid and shiftid, a cancel
		 * keeps routeid, and a list load keeps locid and key. datetime is kept for all types.
		 */
		public ReservationAsyncTask(Context context, int type, String locid,
				String key, String datetime, int routeid, int shiftid) {
			this.type = type;
			this.datetime = datetime;
			this.context = context;
			if (type == CommAppConstants.TYPE_RESERCATION_ADD) {
				this.routeid = routeid;
				this.shiftid = shiftid;
			} else if (type == CommAppConstants.TYPE_RESERCATION_CANCEL) {
				this.routeid = routeid;
			} else {
				this.locid = locid;
				this.key = key;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				if (type == CommAppConstants.TYPE_RESERCATION_ADD) {

					results = AppClient.ReservationAdd(routeid, shiftid,
							datetime);

				} else if (type == CommAppConstants.TYPE_RESERCATION_CANCEL) {

					results = AppClient.ReservationCancel(routeid);

				} else {

					// For list loads one of locid and key is empty, depending on whether it is a
					// station load or a keyword search.
					results = AppClient.getBusList(locid, key, datetime);
				}
			} catch (Exception e) {
				// Overwriting type means the success branches in onPostExecute cannot run for this
				// task, even if results was set.
				this.type = CommAppConstants.FAILED;
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// The flag makes onPostExecute do nothing after a cancel, because the dialog is
			// already dismissed here.
			isCancel = true;
			progress.dismiss();
		}

		@Override
		protected void onPostExecute(Void result) {

			if (!isCancel) {

				progress.dismiss();

				// A null result is reported the same way as an exception.
				if (type == CommAppConstants.FAILED || results == null) {

					AppUIHelper.ToastMessageMiddle(context,
							"网络连接失败，请检查网络设置");

				} else {

					CommonStatus commonStatus = JsonParser
							.getCommonStatus(results);

					// Code 0 is success, -2 sends the user to login, -3 offers to cancel a
					// conflicting reservation, and any other code shows the server message.
					if (commonStatus.getResultStatus().getCode() == 0) {

						if (type == CommAppConstants.TYPE_RESERCATION_ADD) {

							AppUIHelper.ToastMessageMiddle(context, "预约成功");

							refreshBustList(context, CommAppConstants.TYPE_BUSLIST_ID,
									CommAppContext.getBusLocId() + "", "",
									CommAppContext.getBusDate());

						} else if (type == CommAppConstants.TYPE_RESERCATION_CANCEL) {

							// The re-add uses the route and shift of the item held in
							// CommAppContext together with the current bus date.
							BusListItem item = CommAppContext
									.getTempBusListItem();

							System.out.println("test 添加班次："
									+ item.getRouteid());

							reservationBus(context, item.getRouteid(),
									item.getShiftid(),
									CommAppContext.getBusDate());

						} else {

							// Refills the shared list in place so the adapter, which holds the
							// same reference, shows the new rows.
							dataList.clear();
							dataList.addAll(JsonParser.getBusList(results)
									.getBusList());
							adapter.notifyDataSetChanged();

						}

					} else if (commonStatus.getResultStatus().getCode() == -2) {

						AppUIHelper.ToastMessageMiddle(context,
								commonStatus.getResultStatus().getMessage());
						// The cast below requires the task's context to be an Activity.
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
						// 实现缓慢移动界面的效果
						((Activity) context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_right_out);

					} else if (commonStatus.getResultStatus().getCode() == -3) {

						// Code -3 asks whether to cancel the reservation named by the response's
						// reserve id. If the user agrees, a TYPE_RESERCATION_CANCEL task starts, and on success it
						// re-adds the item held in CommAppContext. That add then ends in a TYPE_BUSLIST_ID
						// refresh, so one tap can chain three requests.
						showDialog(context, commonStatus.getResultStatus()
								.getMessage(), JsonParser
								.getReservationDelete(results).getDeleteItem()
								.getReserveid());

						System.out.println("test 取消班次："
								+ JsonParser.getReservationDelete(results)
										.getDeleteItem().getReserveid());

					} else {

						AppUIHelper.ToastMessageMiddle(context,
								commonStatus.getResultStatus().getMessage());

					}
				}

			}
		}

		@Override
		protected void onPreExecute() {

			// Created before the request runs and dismissed in onPostExecute or onCancelled.
			progress = ProgressDialog.show(context, "", "查询中");

			progress.setCancelable(false);

			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancels whichever task was started last, which is the one this dialog
					// belongs to when only one runs at a time.
					reservationAsyncTask.cancel(true);
				}
			});

		}

		@Override
		protected void onProgressUpdate(Void... values) {

			super.onProgressUpdate(values);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		
		super.onActivityResult(requestCode, resultCode, data);
		// The map returns MAP_SUCCESS with "station" and "locid". A missing locid becomes 0.
		if(resultCode==CommAppConstants.MAP_SUCCESS){
			 
		 // When the result is MAP_SUCCESS, data is read without a null check, so the map screen
		 // must return an intent.
		 btn_station_show.setText(data.getStringExtra("station"));
		 CommAppContext.setBusLocId(data.getIntExtra("locid", 0));
		 
		 refreshBustList(ReservationActivity.this,CommAppConstants.TYPE_BUSLIST_ID, CommAppContext.getBusLocId() + "", "",CommAppContext.getBusDate());
		 
		}
	}
	
	/**
	 * The button shows the date stored in CommAppContext, not the datetime argument. routeid and
	 * shiftid are 0 because list loads do not use them.
	 */
	public static void refreshBustList(Context context, int type, String locid,
			String key, String datetime) {

		btn_date.setText(CommAppContext.getBusDate());
		reservationAsyncTask = new ReservationAsyncTask(context, type, locid,
				key, datetime, 0, 0);
		reservationAsyncTask.execute();

	}

	/**
	 * 预约任务
	 * 
	 * @param context
	 * @param routeid
	 * @param shiftid
	 * @param datetime
	 */
	public static void reservationBus(Context context, int routeid, int shiftid,
			String datetime) {

		// locid and key are empty because the add request does not use them.
		reservationAsyncTask = new ReservationAsyncTask(context,
				CommAppConstants.TYPE_RESERCATION_ADD, "", "", datetime, routeid, shiftid);
		reservationAsyncTask.execute();

	}

	/**
	 * 取消预约
	 * 
	 * @param context
	 * @param routeid
	 */
	public static void reservationBusCancel(Context context, int routeid) {

		// A cancel request sends only the route id, so datetime is empty.
		reservationAsyncTask = new ReservationAsyncTask(context,
				CommAppConstants.TYPE_RESERCATION_CANCEL, "", "", "", routeid, 0);
		reservationAsyncTask.execute();

	}

	
	/**
	 * The routeid parameter receives the reserve id from a -3 response. "是" starts the cancel, and
	 * "否" only closes the dialog.
	 */
	private static void showDialog(final Context context, String message,
			final int routeid) {

		new AlertDialog.Builder(context).setTitle("信息确认").setMessage(message)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						reservationBusCancel(context, routeid);
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).show();

	}



}
