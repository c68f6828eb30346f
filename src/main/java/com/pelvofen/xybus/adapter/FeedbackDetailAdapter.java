/*
 * Shows one feedback thread as chat-style bubbles. It tells the publisher's own entries from
 * replies by comparing each item's publisher with the value given to setPublisher. Own entries get
 * a right margin, a blue background and a question-time label, and others are indented from the
 * left on pink with a reply-time label. Only the first row shows the thread's type and title.
 */
package com.pelvofen.xybus.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.FeedbackListItem;

public class FeedbackDetailAdapter extends ArrayListAdapter<FeedbackListItem> {
	/**
	 * Must be set before the list is drawn, because getView calls equals on it and a null value
	 * throws.
	 */
	private String publisher;

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public FeedbackDetailAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.listview_item_feedback_detail_list, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.feedback_detail_time_tv);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.feedback_detail_content_tv);
			holder.tv_time_type = (TextView) convertView
					.findViewById(R.id.feedback_detail_time_type_tv);
			holder.tv_type = (TextView) convertView
					.findViewById(R.id.feedback_detail_type_tv);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.feedback_detail_title_tv);
			holder.ly_first = (LinearLayout) convertView
					.findViewById(R.id.feedback_detail_first_ly);
			holder.ly_main_bg = (LinearLayout) convertView
					.findViewById(R.id.feedback_detail_main_bg_ly);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FeedbackListItem item = mList.get(position);

		// New layout params are set on every bind, not only on inflate, because a recycled row may
		// come from the other side of the conversation. Margins are in pixels: 60 on the right for
		// own entries, 60 on the left for replies.
		if (publisher.equals(item.getPublisher())) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 10, 60, 10);
			holder.ly_main_bg.setLayoutParams(params);
			holder.ly_main_bg.setBackgroundResource(R.drawable.bg_feedback_detail_blue);
			holder.tv_time_type.setText("提问时间：");
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(60, 10, 0, 10);
			holder.ly_main_bg.setLayoutParams(params);
			holder.ly_main_bg.setBackgroundResource(R.drawable.bg_feedback_detail_pink);
			holder.tv_time_type.setText("回复时间：");
		}

		// The header is hidden on other rows so a recycled first row does not repeat the type and
		// title.
		if (position == 0) {
			holder.ly_first.setVisibility(View.VISIBLE);
			holder.tv_type.setText(item.getType());
			holder.tv_title.setText(item.getTitle());
		} else {
			holder.ly_first.setVisibility(View.GONE);
		}
		holder.tv_content.setText(item.getContent());
		holder.tv_time.setText(item.getPublishdate());

		return convertView;
	}

	static class ViewHolder {
		TextView tv_time_type;
		TextView tv_time;
		TextView tv_content;
		TextView tv_type;
		TextView tv_title;
		LinearLayout ly_first;
		LinearLayout ly_main_bg;
	}
}
