/*
 * Bitmap helpers: decode a file downsampled toward a target size, decode it at full size, or save
 * a bitmap as JPEG.
 */
package com.wy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

	/** 按宽高缩小采样读取图片 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		// The sample factor is the smaller of the two ratios and at least 1. A 4000×3000 file with
		// w = h = 400 gives min(10, 7) = 7. An unreadable file reports -1 sizes and gets 1. A zero
		// w or h divides by zero.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / w, opts.outHeight / h));
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, opts);
	}

	/** 以JPEG格式保存图片 */
	public static void saveImageToSD(String filePath, Bitmap bitmap, int quality) throws IOException {
		File file = new File(filePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
	}

	public static Bitmap getBitmapByFile(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
