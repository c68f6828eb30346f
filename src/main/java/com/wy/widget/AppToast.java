/*
 * Toast with a custom layout whose message view shows the given text; creating it also starts the
 * given raw sound.
 */
package com.wy.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvofen.xybus.R;

/**
 * 带提示音的自定义Toast
 */
public class AppToast extends Toast {

	public AppToast(Context context) {
		super(context);
	}

	/** 显示布局app_toast并播放raw声音 */
	public static AppToast makeText(Context context, String text, int rawId) {
		AppToast toast = new AppToast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.app_toast, null);
		((TextView) view.findViewById(R.id.app_toast_message)).setText(text);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		// The sound starts here, not at show(). create returns null for a resource it cannot play,
		// and the toast is then silent. The player releases itself when playback ends.
		MediaPlayer player = MediaPlayer.create(context, rawId);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
		return toast;
	}
}
