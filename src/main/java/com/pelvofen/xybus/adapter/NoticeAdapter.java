/*
 * Binds notice items to list rows showing title, content, publisher, a two-line date and time, and
 * an optional remote image, reusing rows through a ViewHolder kept in each row's tag. Tapping a
 * row's image opens a full-screen dialog whose RemoteImageView is held in the shared img field. A
 * TouchListener pans that view with one finger and pinch-zooms it with two by editing its image
 * matrix. Dismissing the dialog recycles the bitmap of whatever img points at, and showDialog
 * builds the content, which sets img, before it attaches that listener.
 */
package com.pelvofen.xybus.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvofen.xybus.R;
import com.pelvofen.xybus.bean.NoticeListItem;
import com.wy.widget.RemoteImageView;

// 公告消息
public class NoticeAdapter extends ArrayListAdapter<NoticeListItem> {

    public NoticeAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.out.println("getview " + position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(
                    R.layout.listview_item_notice, null);
            holder = new ViewHolder();
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.listview_item_notice_time_tv);
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.listview_item_notice_content_tv);
            holder.tv_publisher = (TextView) convertView
                    .findViewById(R.id.listview_item_notice_publisher_tv);
            holder.tv_title = (TextView) convertView
                    .findViewById(R.id.listview_item_notice_title_tv);
            holder.img_pig = (RemoteImageView) convertView
                    .findViewById(R.id.listview_item_notice_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the image click listener below keeps the item from this bind, not from
        // a later reuse of the row.
        final NoticeListItem item = mList.get(position);
        holder.tv_content.setText(item.getContent());
        holder.tv_publisher.setText(item.getPublisher());
        holder.tv_title.setText(item.getTitle());
        holder.tv_time.setText(initTime(item.getPublishdate()));
        
        String tmpImageUrl = item.getImage();
        if (!item.getImage().equals("")) {

            holder.img_pig.setVisibility(View.VISIBLE);
            // Clears the bitmap a reused row may still show from an earlier item, so the old image
            // does not appear while the new one loads.
            holder.img_pig.setImageBitmap(null);
            // The tag records which URL the row wants now; the download callback compares against
            // it.
            holder.img_pig.setTag(item.getImage());
            holder.img_pig
                    .setImageDownloadCallBack(new RemoteImageView.ImageDownloadCallBack() {
                        @Override
                        public void onImageDownloaded(ImageView img,
                                Bitmap bitmap) {
                            // A reused row may get a download started for an earlier item. The
                            // image is only applied when the view's tag still equals this bind's
                            // URL, so late results for other items are dropped.
                            if (img.getTag()!=null && img.getTag().equals(tmpImageUrl)) {
                                img.setImageBitmap(bitmap);
                            }
                        }
                    });
            holder.img_pig.setImageUrl(item.getImage());
        } else {

            holder.img_pig.setVisibility(View.GONE);
            holder.img_pig.setImageBitmap(null);
        }

        holder.img_pig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(item.getImage());
            }
        });
        return convertView;
    }

    /**
     * 初始化Item时间控件 包括上下两行显示
     * 
     * @param time
     *            传入的字符串类型时间
     * @return 初始化完成后的时间 例：07-13\n22:00
     */
    private String initTime(String time) {
        // Splits on the first space, drops the year up to the first "-" and cuts the time at its
        // second colon. For "yyyy-MM-dd HH:mm:ss" this gives "MM-dd" and "HH:mm".
        String dateString = new String(time.substring(0, time.indexOf(" ")));
        dateString = dateString.substring(dateString.indexOf("-") + 1);
        String timeString = new String(time.substring(time.indexOf(" ") + 1));
        // The search starts at index 3, past the colon at index 2, and finds the one at index 5. A
        // time with no second colon makes indexOf return -1 and substring throw.
        timeString = timeString.substring(0, timeString.indexOf(":", 3));
        return dateString + "\n" + timeString;
    }

    /**
     * Shared between showDialog, the dialog-content getView and TouchListener; each dialog opened
     * replaces both.
     */
    Dialog dialog;
    RemoteImageView img;

    private void showDialog(final String st) {
        dialog = new Dialog(getAvtivity(), R.style.FullScreenDialog);
        Display display = getAvtivity().getWindowManager().getDefaultDisplay();
        // The content is sized to the full display width and height so the image area fills the
        // screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(display.getWidth(),
                display.getHeight());
        dialog.setContentView(getView(getAvtivity(), st), params);
        dialog.show();
        // The listener runs after getView has assigned img, so it recycles the bitmap of this
        // dialog's image.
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
     * Builds the dialog content, not a list row. It stores the image view in img, which both the
     * touch listener and the dismiss listener read.
     */
    private View getView(Context c, String st) {
        View convertView = mContext.getLayoutInflater().inflate(
                R.layout.pop_drog, null);
        img = (RemoteImageView) convertView.findViewById(R.id.div_img);
        img.setNeedBig(true);
        img.setImageUrl(st);
        img.setOnTouchListener(new TouchListener());
        return convertView;
    }

    /**
     * Computes each new matrix from the snapshot in currentMatrix plus the offset or scale since
     * the gesture began, so moves do not add up from event to event.
     */
    private final class TouchListener implements View.OnTouchListener {

        private static final int MODE_DRAG = 1;// 拖拽
        private static final int MODE_ZOOM = 2;// 缩放

        private int mode = 0;
        private float startDis;// 初始距离
        private PointF midPoint;// 中心点
        private PointF startPoint = new PointF();// 开始点
        private Matrix matrix = new Matrix();
        private Matrix currentMatrix = new Matrix();
        /**
         * The first event the listener ever gets does not apply the matrix; it only records the
         * start state.
         */
        private boolean isfirst = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The matrix given to setImageMatrix only takes effect with the MATRIX scale type.
            img.setScaleType(ImageView.ScaleType.MATRIX);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                System.out.println("ACTION_DOWN");
                mode = MODE_DRAG;
                // Snapshots the view's current matrix so the drag offset is added to where the
                // image already is.
                currentMatrix.set(img.getImageMatrix());
                startPoint.set(event.getX(), event.getY());

                break;

            case MotionEvent.ACTION_UP:
                System.out.println("ACTION_UP");
            // ACTION_UP falls through to here, so lifting any finger ends both drag and zoom until
            // a new down event.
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
                        // Scale is the current finger distance over the starting one: fingers that
                        // start 100 px apart and move to 150 px give 1.5, applied around the
                        // starting midpoint.
                        float scale = endDis / startDis;
                        matrix.set(currentMatrix);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                System.out.println("ACTION_POINTER_DOWN");
                startDis = distance(event);
                // When the fingers start 10 px or less apart, zoom does not start and the gesture
                // stays as it was.
                if (startDis > 10f) {
                    mode = MODE_ZOOM;
                    midPoint = mid(event);
                    currentMatrix.set(img.getImageMatrix());
                }
                break;
            }

            // The matrix is written after every event, including up events, which reapply the last
            // computed matrix unchanged.
            if (!isfirst) {
                img.setImageMatrix(matrix);
            } else {
                isfirst = false;
            }

            return true;

        }

        /**
         * Reads pointer indices 0 and 1, so it is only called on a pointer-down or on a move in
         * zoom mode, when two pointers are down.
         */
        private float distance(MotionEvent event) {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);

        }

        private PointF mid(MotionEvent event) {
            float midx = event.getX(1) + event.getX(0);
            float midy = event.getY(1) + event.getY(0);
            return new PointF(midx / 2, midy / 2);
        }

    }

    /**
     * Caches a row's child views so that reused rows skip findViewById.
     */
    static class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;
        TextView tv_publisher;
        RemoteImageView img_pig;
    }

}
