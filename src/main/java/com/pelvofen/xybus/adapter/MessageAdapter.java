/*
 * Lists notices with title, date, content and an optional picture, and gives each row edit and
 * delete actions. Edit opens SettingMessageEditActivity with the item, and delete asks first and
 * then calls SettingMessageListActivity.SMdelete with the item id. Pictures load through
 * RemoteImageView, and tapping one opens a full-screen dialog whose image view is kept in the img
 * field. TouchListener pans and pinch-zooms that view and the dismiss listener recycles its
 * bitmap, so both depend on img pointing at the open dialog's image.
 */
package com.pelvofen.xybus.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.MessageListItem;
import com.pelvofen.xybus.ui.SettingMessageEditActivity;
import com.pelvofen.xybus.ui.SettingMessageListActivity;
import com.wy.widget.RemoteImageView;

public class MessageAdapter extends ArrayListAdapter<MessageListItem> {
	/**
	 * Set by getView(Context, String) each time the full-screen viewer opens, and read by
	 * TouchListener and the dismiss listener.
	 */
	RemoteImageView img;

	public MessageAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.listview_item_message, null);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.listview_item_message_content_tv);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.listview_item_message_date_tv);
			holder.tv_tite = (TextView) convertView
					.findViewById(R.id.listview_item_message_title_tv);
			holder.ly_alter = (LinearLayout) convertView
					.findViewById(R.id.listview_item_message_alter_ly);
			holder.ly_delete = (LinearLayout) convertView
					.findViewById(R.id.listview_item_message_delete_ly);
			holder.img_pig = (RemoteImageView) convertView
					.findViewById(R.id.listview_item_message_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MessageListItem item = getList().get(position);

		holder.tv_content.setText(item.getContent());
		holder.tv_time.setText(item.getPublishdate());
		holder.tv_tite.setText(item.getTitle());

		holder.ly_alter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getAvtivity(), SettingMessageEditActivity.class);
				intent.putExtra("item", item);
				getAvtivity().startActivity(intent);
				getAvtivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});
		holder.ly_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(item);
			}
		});
		// Kept final for the download callback below, which compares it with the view's tag when
		// the download completes.
		final String tmpImageUrl = item.getImage();
		// An empty url hides the picture. Clearing the bitmap before a new download keeps a
		// recycled row from showing the previous row's picture, and the tag records which url this
		// row now wants.
		if (!item.getImage().equals("")) {
			holder.img_pig.setVisibility(View.VISIBLE);
			holder.img_pig.setImageBitmap(null);
			holder.img_pig.setTag(item.getImage());
			holder.img_pig.setImageDownloadCallBack(new RemoteImageView.ImageDownloadCallBack() {

				@Override
				public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
					// only show the bitmap if the view still belongs to this url
					if (imageView.getTag() != null
							&& imageView.getTag().equals(tmpImageUrl)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
			holder.img_pig.setImageUrl(item.getImage());
		} else {
			holder.img_pig.setVisibility(View.GONE);
			holder.img_pig.setImageBitmap(null);
		}
		// Set even when the picture is hidden, and a tap opens the viewer for the item's url.
		holder.img_pig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(item.getImage());
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_content;
		TextView tv_time;
		TextView tv_tite;
		LinearLayout ly_alter;
		LinearLayout ly_delete;
		RemoteImageView img_pig;
	}

	/**
	 * 
	 * @Description: (是否删除通知)弹出对话框
	 */
	private void showDialog(final MessageListItem item) {
		// "是" deletes by id through SettingMessageListActivity.SMdelete, and "否" only closes the
		// dialog.
		new AlertDialog.Builder(getAvtivity())
				.setTitle("信息确认")
				.setMessage("是否删除通知")
				.setPositiveButton("是",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SettingMessageListActivity
										.SMdelete(getAvtivity(), item.getId());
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

	/**
	 * Holds the current full-screen viewer and is reassigned each time one opens.
	 */
	Dialog dialog;

	/**
	 * Overload of showDialog that takes a url, separate from the delete confirmation above. The
	 * content is sized to the display's width and height inside a full-screen styled dialog.
	 */
	private void showDialog(String st) {
		dialog = new Dialog(getAvtivity(), R.style.FullScreenDialog);
		Display display = getAvtivity().getWindowManager().getDefaultDisplay();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(display.getWidth(),
				display.getHeight());

		dialog.setContentView(getView(getAvtivity(), st), params);
		dialog.show();
		// On dismiss the bitmap is recycled and a collection requested to free the large image's
		// memory at once. This needs img to still be this dialog's view.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (img.getBitmap() != null) {
					img.getBitmap().recycle();
					System.gc();
				}
			}
		});
	}

	/**
	 * Builds the full-screen, zoomable image view for the given url.
	 */
	private View getView(Context c, String st) {
		// The new view gets setNeedBig and the TouchListener, and is stored in img in place of any
		// earlier viewer's reference.
		View convertView = mContext.getLayoutInflater().inflate(
				R.layout.pop_drog, null);
		img = (RemoteImageView) convertView.findViewById(R.id.div_img);
		img.setNeedBig(true);
		img.setImageUrl(st);
		img.setOnTouchListener(new TouchListener());
		return convertView;
	}

	/**
	 * One-finger drag translates and two-finger pinch scales. Each gesture starts from the image
	 * matrix captured when it began, so each move replaces the last change instead of adding to
	 * it. mode is 0 when idle.
	 */
	private final class TouchListener implements View.OnTouchListener {
		// 缩放
		private static final int MODE_DRAG = 1;
		private static final int MODE_ZOOM = 2;
		private int mode = 0;// 初始状态

		// 拖拉图片
		private PointF startPoint = new PointF();// 开始位置
		private Matrix matrix = new Matrix();// 移动矩阵
		private Matrix currentMatrix = new Matrix();// 当前矩阵

		// 缩放图片
		private float startDis;
		private PointF midPoint;// 中心点

		private boolean isfirst = true;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// MATRIX scale type is needed for setImageMatrix below to take effect.
			img.setScaleType(ImageView.ScaleType.MATRIX);

			// Masking strips the pointer index bits, so a second finger going down or up matches
			// ACTION_POINTER_DOWN or ACTION_POINTER_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				System.out.println("ACTION_DOWN");
				mode = MODE_DRAG;
				currentMatrix.set(img.getImageMatrix());
				startPoint.set(event.getX(), event.getY());
				break;
			// There is no break, so ACTION_UP falls through to the pointer-up case and lifting any
			// finger ends the gesture.
			case MotionEvent.ACTION_UP:

				System.out.println("ACTION_UP");
			case MotionEvent.ACTION_POINTER_UP:

				System.out.println("ACTION_POINTER_UP");
				mode = 0;
				break;
			case MotionEvent.ACTION_MOVE:

				System.out.println("ACTION_MOVE");
				if (mode == MODE_DRAG) {
					float dx = event.getX() - startPoint.x;
					float dy = event.getY() - startPoint.y;
					matrix.set(currentMatrix);
					matrix.postTranslate(dx, dy);
				} else if (mode == MODE_ZOOM) {
					float endDis = distance(event);
					if (endDis > 10f) {
						// Scale is the ratio of the current finger distance to the starting one,
						// e.g. 150 px over 100 px gives 1.5, applied around the midpoint taken at
						// pointer down.
						float scale = endDis / startDis;
						matrix.set(currentMatrix);
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:

				System.out.println("ACTION_POINTER_DOWN");
				startDis = distance(event);
				// Zoom starts only when the fingers start more than 10 px apart, so startDis is a
				// usable divisor and midPoint is set; closer fingers leave the gesture as it was.
				if (startDis > 10f) {
					mode = MODE_ZOOM;
					midPoint = mid(event);
					currentMatrix.set(img.getImageMatrix());
				}
				break;

			}
			// The first event leaves the image matrix unchanged, and every later event writes
			// matrix even when no drag or zoom changed it.
			if (!isfirst) {
				img.setImageMatrix(matrix);
			} else {
				isfirst = false;

			}

			return true;
		}

		/**
		 * Reads pointers 0 and 1, so it may be called only while two fingers are down, as at
		 * pointer down and during zoom.
		 */
		private float distance(MotionEvent event) {
			float dx = event.getX(1) - event.getX(0);
			float dy = event.getY(1) - event.getY(0);
			return (float) Math.sqrt(dx * dx + dy * dy);
		}

		private PointF mid(MotionEvent event) {
			float midX = (event.getX(1) + event.getX(0)) / 2;
			float midY = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(midX, midY);
		}

	}
}
