/*
 * Binds reservation items to rows showing time, route and shift name, station with a start or end
 * label, and table name. The add button stores the item's close time, tomorrow's date and the item
 * itself in CommAppContext, then opens a DatePop for the same route and shift. The cancel button
 * is shown only while the reservation time is later than four hours before now, and it asks for
 * confirmation before calling ReservationManageActivity.RMcancel with the item's id. Tapping the
 * row opens MapBusActivity for the route and shift.
 */
package com.pelvofen.xybus.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.ReservationItem;
import com.pelvofen.xybus.scrollerpicker.DatePop;
import com.pelvofen.xybus.ui.MapBusActivity;
import com.pelvofen.xybus.ui.ReservationManageActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// 预约管理
public class ReservationManageAdapter extends ArrayListAdapter<ReservationItem> {


	public ReservationManageAdapter(Activity context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.listview_item_reservation_manage, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.reservation_manage_time_tv);
			holder.tv_name = (TextView) convertView.findViewById(R.id.reservation_manage_name_tv);
			holder.tv_station = (TextView) convertView.findViewById(R.id.reservation_manage_station_tv);
			holder.tv_station_type = (TextView) convertView.findViewById(R.id.reservation_manage_station_type_tv);
			holder.btn_add = (Button) convertView.findViewById(R.id.reservation_manage_again_btn);
			holder.btn_cancel = (Button) convertView.findViewById(R.id.reservation_manage_cancel_btn);
			holder.ly_reservation = (LinearLayout) convertView.findViewById(R.id.listview_item_reservation_manage_ly);
			holder.tv_tablename = (TextView) convertView.findViewById(R.id.reservation_tablename_tv);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();  
		}
		
		// Declared final so the three click listeners keep the item from this bind.
		final ReservationItem item = (ReservationItem)getItem(position);
		holder.tv_time.setText(item.getDatetime());
		holder.tv_name.setText(item.getRoutename() + " " + item.getShiftname());
		holder.tv_station.setText(item.getStartloc());
		// "100301" labels the station as the start and "100302" as the end. Other codes clear the
		// label.
		if(item.getShifttypecode().equals("100301")){
			holder.tv_station_type.setText("起点站：");
		}else if(item.getShifttypecode().equals("100302")){
			holder.tv_station_type.setText("终点站：");
		}else{
			holder.tv_station_type.setText("");
		}
		holder.tv_tablename.setText(item.getTablename());
		
		holder.btn_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Keeps the close time from its first space on, space included. For "yyyy-MM-dd
				// HH:mm" this stores " HH:mm".
				CommAppContext.setReservationDate(item.getClosetime().substring(item.getClosetime().indexOf(" ")));
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date nowDate = new Date();
				Calendar rightNow = Calendar.getInstance();
				rightNow.setTime(nowDate);
				// Advances the current date by one day, formatted as "yyyy-MM-dd", and stores it
				// as the reservation data date.
				rightNow.add(Calendar.DAY_OF_YEAR, + 1);
				nowDate = rightNow.getTime();
				
				CommAppContext.setReservationDataDate(df.format(nowDate));
				CommAppContext.setTempReservationItem(item);
				// The picker gets this screen's action constant along with the route and shift
				// ids, and it is centred over the reservation list.
				DatePop date = new DatePop(getAvtivity(),CommAppConstants.ACTION_RESERVATION_MANAGE,item.getRouteid(),item.getShiftid());
				
				date.showAtLocation((View) getAvtivity().findViewById(R.id.reservation_manage_list),
						Gravity.CENTER, 0, 0);
			}
		});
		
		Date nowDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date reservationDate = sdf.parse(item.getDatetime());
			Calendar rightNow = Calendar.getInstance();
			rightNow.setTime(nowDate);
			// Cancel is offered while now minus four hours is before the reservation time. For a
			// reservation at 08:00 it shows at 11:00 (07:00 is before 08:00) and hides at 12:30
			// (08:30 is not).
			rightNow.add(Calendar.HOUR_OF_DAY, - 4);
			if(rightNow.getTime().before(reservationDate)){
				holder.btn_cancel.setVisibility(View.VISIBLE);
				holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDialog(item);
					}
				});
			}else{
				holder.btn_cancel.setVisibility(View.GONE);
			}
		} catch (ParseException e) {
			// On a parse failure the cancel button keeps the visibility and listener left from the
			// row's previous use.
			e.printStackTrace();
		}
		
		// 跳转到班车位置页面
		holder.ly_reservation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getAvtivity(), MapBusActivity.class);
				intent.putExtra("routeid", item.getRouteid());
				intent.putExtra("shiftid", item.getShiftid());
				// The map screen title joins the route name with the table name in parentheses.
				intent.putExtra("title", item.getRoutename() + "(" + item.getTablename() + ")");
				getAvtivity().startActivity(intent);
				getAvtivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		return convertView;
	}
	
	/**
	 * Caches a row's child views so that reused rows skip findViewById.
	 */
	static class ViewHolder{
		TextView tv_time;
		TextView tv_name;
		TextView tv_station;
		TextView tv_station_type;
		TextView tv_tablename;
		Button btn_add;
		Button btn_cancel;
		LinearLayout ly_reservation;
	}
	
	/**
	 * 显示删除预约确认对话框
	 */
	private void showDialog(final ReservationItem item) {
		new AlertDialog.Builder(getAvtivity())
				.setTitle("信息确认")
				.setMessage("是否删除预约？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the "是" button cancels; it passes the activity and the
								// item's id. "否" just closes the dialog.
								ReservationManageActivity.RMcancel(getAvtivity(),item.getId());
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
}
