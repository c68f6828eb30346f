/*
 * Shows a short toast centred on the screen with no offset, instead of at the platform's default
 * position.
 */
package com.wy.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 界面提示
 */
public class AppUIHelper {

	/** 屏幕中间显示的提示 */
	public static void ToastMessageMiddle(Context cont, String msg) {
		Toast toast = Toast.makeText(cont, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
