package com.pelvofen.xybus.scrollerpicker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.ui.ReservationActivity;
import com.pelvofen.xybus.ui.ReservationManageActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择弹出框。action 为 ACTION_RESERVATION 时 id 是站点 id，
 * 为 ACTION_RESERVATION_MANAGE 时 id 是线路 id。
 */
public class DatePop extends PopupWindow {

	private Activity activity;
	private int action;
	private int id;
	private int shiftid;
	private NumberPicker np_year;
	private NumberPicker np_month;
	private NumberPicker np_day;
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	public DatePop(Activity activity, int action, int id, int shiftid) {
		super(activity.getLayoutInflater().inflate(R.layout.pop_date, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.action = action;
		this.id = id;
		this.shiftid = shiftid;
		View view = getContentView();
		np_year = (NumberPicker) view.findViewById(R.id.year);
		np_month = (NumberPicker) view.findViewById(R.id.month);
		np_day = (NumberPicker) view.findViewById(R.id.day);

		// 从 CommAppContext 中的日期开始
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(df.parse(CommAppContext.getReservationDataDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		np_year.setMinValue(c.get(Calendar.YEAR));
		np_year.setMaxValue(c.get(Calendar.YEAR) + 1);
		np_year.setValue(c.get(Calendar.YEAR));
		np_month.setMinValue(1);
		np_month.setMaxValue(12);
		np_month.setValue(c.get(Calendar.MONTH) + 1);
		np_day.setMinValue(1);
		setDayMax();
		np_day.setValue(c.get(Calendar.DAY_OF_MONTH));

		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setDayMax();
			}
		};
		np_year.setOnValueChangedListener(changeListener);
		np_month.setOnValueChangedListener(changeListener);

		view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	// 日的最大值随年月变化，超出时 NumberPicker 自动取最大值
	private void setDayMax() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(np_year.getValue(), np_month.getValue() - 1, 1);
		np_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private void submit() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(np_year.getValue(), np_month.getValue() - 1, np_day.getValue());
		String date = df.format(c.getTime());
		if (action == CommAppConstants.ACTION_RESERVATION) {
			CommAppContext.setBusDate(date);
			ReservationActivity.refreshBustList(activity, CommAppConstants.TYPE_BUSLIST_ID, id + "", "", date);
		} else if (action == CommAppConstants.ACTION_RESERVATION_MANAGE) {
			CommAppContext.setReservationDateSelect(date);
			ReservationManageActivity.RMadd(activity, id, shiftid, date);
		}
		dismiss();
	}
}
