/*
 * Lists feedback threads, each row showing content, type, title and date plus a marker for whether
 * any replies exist. Tapping a row opens SettingFeedbackDetailActivity with the whole item passed
 * as the "item" extra.
 */
package com.pelvofen.xybus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.FeedbackListItem;
import com.pelvofen.xybus.ui.SettingFeedbackDetailActivity;

public class FeedbackListAdapter extends ArrayListAdapter<FeedbackListItem> {

	public FeedbackListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.listview_item_feedback_list, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.feedback_list_time_tv);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.feedback_list_content_tv);
			holder.tv_replynum = (TextView) convertView
					.findViewById(R.id.feedback_list_replynum_tv);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.feedback_list_name_tv);
			holder.tv_type = (TextView) convertView
					.findViewById(R.id.feedback_list_type_tv);
			holder.ly_type = (RelativeLayout) convertView
					.findViewById(R.id.feedback_list_type_ry);
			holder.ly_main = (RelativeLayout) convertView
					.findViewById(R.id.feedback_list_main_ry);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FeedbackListItem item = mList.get(position);

		holder.tv_content.setText(item.getContent());
		holder.tv_type.setText(item.getType());
		holder.tv_title.setText(item.getTitle());
		holder.tv_time.setText(item.getPublishdate());

		// Zero replies shows the unanswered image and hides the count, and any other number shows
		// the answered image with the count. Both branches set visibility so recycled rows stay
		// correct.
		if (item.getReplynum() == 0) {
			holder.ly_type.setBackgroundResource(R.drawable.img_feedback_false);
			holder.tv_replynum.setVisibility(View.GONE);
		} else {
			holder.ly_type.setBackgroundResource(R.drawable.img_feedback_true);
			holder.tv_replynum.setVisibility(View.VISIBLE);
			// Prepending "" turns the count into a String, since TextView.setText(int) would
			// instead look up a string resource with that id.
			holder.tv_replynum.setText("" + item.getReplynum());
		}
		holder.ly_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getAvtivity(),
						SettingFeedbackDetailActivity.class);
				// Intent.putExtra has no overload for arbitrary objects, so FeedbackListItem must
				// be Serializable or Parcelable for this call to compile.
				intent.putExtra("item", item);
				getAvtivity().startActivity(intent);
				getAvtivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_time;
		TextView tv_content;
		TextView tv_type;
		TextView tv_title;
		TextView tv_replynum;
		RelativeLayout ly_type;
		RelativeLayout ly_main;
	}
}
