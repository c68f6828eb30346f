/*
 * Fills single-text rows with the name of each feedback type, reusing inflated rows through a
 * tagged ViewHolder.
 */
package com.pelvofen.xybus.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.FeedbackTypeListItem;

public class FeedbackTypeAdapter extends
		ArrayListAdapter<FeedbackTypeListItem> {

	public FeedbackTypeAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.listview_item_feedback_type_list, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.listview_item_feedback_type_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the name is bound, and no click listener is set on the row here.
		FeedbackTypeListItem item = (FeedbackTypeListItem) getItem(position);
		holder.tv_name.setText(item.getName());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
	}
}
