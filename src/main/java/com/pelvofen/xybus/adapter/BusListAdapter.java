/*
 * Binds bus shift rows for a list, filling each recycled row from a BusListItem and wiring its
 * taps. getView reads routetype as an integer. Type 0 gives a bookable row with a reserved/planned
 * count, a deadline and a confirm button. Type 1 gives a row that shows an interval and has no
 * booking controls. The confirm button either opens the reservation screen directly or, once the
 * plan is full, asks first through showDialog. Tapping the row body opens the route map, and rows
 * and requests all use the one shared date from CommAppContext.getBusDate().
 */
package com.pelvofen.xybus.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.BusListItem;
import com.pelvofen.xybus.ui.MapBusActivity;
import com.pelvofen.xybus.ui.ReservationActivity;

/**
 * 
 * @ClassName: BusListAdapter
 * @Description: 线路列表
 * 
 */
public class BusListAdapter extends ArrayListAdapter<BusListItem> {

	public BusListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder caches the row's child views in the view's tag, so findViewById runs only
		// when a row is first inflated; reused rows take the holder back from getTag.
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.listview_item_reservation, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.reservation_title_tv);
			holder.tv_proportion = (TextView) convertView
					.findViewById(R.id.reservation_proportion_tv);
			holder.tv_station = (TextView) convertView
					.findViewById(R.id.reservation_station_tv);
			holder.tv_station_type = (TextView) convertView
					.findViewById(R.id.reservation_station_type_tv);
			holder.tv_time_start = (TextView) convertView
					.findViewById(R.id.reservation_time_start_tv);
			holder.tv_time_endline = (TextView) convertView
					.findViewById(R.id.reservation_time_endline_tv);
			holder.btn_confirm = (Button) convertView
					.findViewById(R.id.reservation_comfirm_btn);
			holder.ly_reservation = (LinearLayout) convertView
					.findViewById(R.id.listview_item_reservation_ly);
			holder.ly_comfirm = (RelativeLayout) convertView
					.findViewById(R.id.reservation_comfirm_ly);
			holder.tv_tablename = (TextView) convertView
					.findViewById(R.id.reservation_tablename_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BusListItem item = (BusListItem) getItem(position);
		// routetype must be numeric text, since Integer.valueOf throws NumberFormatException
		// otherwise; type is final so the click listeners below can read it.
		final int type = Integer.valueOf(item.getRoutetype());
		// The shift type code picks the station label: "100301" gives the start-station text and
		// "100302" the end-station text.
		if (item.getShifttypecode().equals("100301")) {
			holder.tv_station_type.setText("起点站：");
		} else if (item.getShifttypecode().equals("100302")) {
			holder.tv_station_type.setText("终点站：");
		}
		if (type == 0) {

			holder.tv_name.setText(item.getRoutename() + " "
					+ item.getShiftname());

			// Visibility is set in both branches because rows are recycled, and a row last used
			// for type 1 has the count and confirm area hidden. For example, reservationnum 12 and
			// plannum 40 give "(12/40)".
			holder.tv_proportion.setVisibility(View.VISIBLE);
			holder.tv_proportion.setText("(" + item.getReservationnum() + "/"
					+ item.getPlannum() + ")");
			holder.tv_station.setText(item.getStartloc());
			holder.tv_time_start.setText(CommAppContext.getBusDate() + " "
					+ item.getStarttime());
			holder.tv_time_endline.setText("截止时间：" + CommAppContext.getBusDate()
					+ " " + item.getClosetime());

			holder.ly_comfirm.setVisibility(View.VISIBLE);
			holder.tv_tablename.setText(item.getTablename());

			holder.btn_confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommAppContext.setTempBusListItem(item);
					// A shift counts as full when planned seats are at or below reservations. With
					// plannum 40, a reservationnum of 40 asks for confirmation first, while 39
					// goes straight to ReservationActivity. The item is stored in CommAppContext
					// before either path.
					if (item.getPlannum() <= item.getReservationnum()) {
						showDialog(item);
					} else {
						ReservationActivity.reservationBus(getAvtivity(),
								item.getRouteid(), item.getShiftid(),
								CommAppContext.getBusDate());
					}
				}

			});
		} else if (type == 1) {
			holder.tv_name.setText(item.getRoutename() + " "
					+ item.getShiftname());

			holder.tv_proportion.setVisibility(View.GONE);
			holder.tv_station.setText(item.getStartloc());
			holder.tv_time_start.setText(CommAppContext.getBusDate() + " "
					+ item.getStarttime());
			// For this type closetime is shown as an interval in minutes rather than a deadline,
			// e.g. "15" gives "间隔时间：15分".
			holder.tv_time_endline.setText("间隔时间：" + item.getClosetime() + "分");

			// Hidden here so a recycled type 0 row does not keep its count, button area or table
			// name.
			holder.ly_comfirm.setVisibility(View.GONE);
			holder.tv_tablename.setText("");
		}
		// Set for every row type, it passes route and shift ids to MapBusActivity. The title adds
		// the table name in parentheses only for type 0, and any other type sends no title extra.
		holder.ly_reservation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getAvtivity(), MapBusActivity.class);
				intent.putExtra("routeid", item.getRouteid());
				intent.putExtra("shiftid", item.getShiftid());
				if (type == 0) {
					intent.putExtra("title", item.getRoutename() + "("
							+ item.getTablename() + ")");
				} else if (type == 1) {
					intent.putExtra("title", item.getRoutename());
				}
				getAvtivity().startActivity(intent);
				getAvtivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);

			}

		});

		return convertView;
	}

	/**
	 * Holds one row's child views so getView can rebind them without searching the layout again.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_tablename;
		TextView tv_proportion;
		TextView tv_station;
		TextView tv_station_type;
		TextView tv_time_start;
		TextView tv_time_endline;
		LinearLayout ly_reservation;
		RelativeLayout ly_comfirm;
		Button btn_confirm;
	}

	/**
	 * 
	 * 
	 * @Description: (超过计划人数)弹出对话框
	 */
	private void showDialog(final BusListItem item) {
		// Asks before booking beyond the plan. "是" runs the same reservation call as a shift that
		// is not full, with the shared bus date, and "否" only closes the dialog.
		new AlertDialog.Builder(getAvtivity())
				.setTitle("信息确认")
				.setMessage("已超过计划人数，是否继续预约？")
				.setPositiveButton("是",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ReservationActivity.reservationBus(
										getAvtivity(), item.getRouteid(),
										item.getShiftid(),
										CommAppContext.getBusDate());
							}
						})
				.setNegativeButton("否",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
}
