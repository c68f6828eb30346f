/*
 * Downloads an image URL on the shared thread pool and decodes it as a thumbnail or at full size.
 * It can also rotate a landscape result to portrait. Back on the main thread it keeps the bitmap
 * and either shows it or hands it to the callback. Set the flags and callback before setImageUrl,
 * because the background decode and the result step read them only later.
 */
package com.wy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.wy.common.client.impl.JsonAppClient;

import java.io.InputStream;
import java.net.URL;

/**
 * 网络图片控件：后台下载后显示，或交给回调
 */
public class RemoteImageView extends ImageView {

	/** 缩略图最大边长 */
	private static final int THUMBNAIL_SIZE = 200;

	public interface ImageDownloadCallBack {
		void onImageDownloaded(ImageView imageView, Bitmap bitmap);
	}

	private ImageDownloadCallBack imageDownloadCallBack;
	private Bitmap bitmap;
	/** 原图而非缩略图 */
	private boolean needBig;
	/** 横图旋转直角（90度）显示 */
	private boolean needRightAngle;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageDownloadCallBack(ImageDownloadCallBack imageDownloadCallBack) {
		this.imageDownloadCallBack = imageDownloadCallBack;
	}

	public void setNeedBig(boolean needBig) {
		this.needBig = needBig;
	}

	public void setNeedRightAngle(boolean needRightAngle) {
		this.needRightAngle = needRightAngle;
	}

	/**
	 * Null until a download succeeds; a failed download keeps the previous bitmap.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Each call starts its own task; when calls overlap, whichever finishes last sets the bitmap.
	 */
	public void setImageUrl(final String url) {
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				try (InputStream in = new URL(url).openStream()) {
					return decode(JsonAppClient.readBytes(in));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Any download or decode failure arrives here as null and leaves the view
				// unchanged.
				if (result == null) {
					return;
				}
				bitmap = result;
				if (imageDownloadCallBack != null) {
					imageDownloadCallBack.onImageDownloaded(RemoteImageView.this, result);
				} else {
					setImageBitmap(result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (!needBig) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			// Longest side divided by 200, at least 1: a 1600×1200 image gives 8, about 200×150
			// after decoding.
			opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / THUMBNAIL_SIZE);
			opts.inJustDecodeBounds = false;
		}
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (bm != null && needRightAngle && bm.getWidth() > bm.getHeight()) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		}
		return bm;
	}
}
