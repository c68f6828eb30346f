/*
 * Writes an exception's stack trace to a new log file named by time, by default under the external
 * storage root; nothing is written when external storage is not mounted.
 */
package com.wy.exception;

import android.os.Environment;

import com.wy.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 框架异常：错误日志写入文件
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 将错误日志写入外部存储的日志目录 */
	public void saveErrorLog(Exception excp) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			saveErrorLog(excp, Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.WY_LOG_PATH);
		}
	}

	/** 将错误日志写入folder下以时间命名的文件 */
	public void saveErrorLog(Exception excp, String folder) {
		Date now = new Date();
		File dir = new File(folder);
		dir.mkdirs();
		// Names have millisecond precision, so two logs written in the same millisecond get one
		// name and the second replaces the first.
		String name = "error_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(now) + ".log";
		try (PrintWriter pw = new PrintWriter(new File(dir, name), "UTF-8")) {
			pw.println("--------------------" + now + "--------------------");
			excp.printStackTrace(pw);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
