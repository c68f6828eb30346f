/*
 * Shows a splash image for five seconds and warns by toast if there is no network as the timer
 * starts. When the five seconds end, it opens LoginActivity and finishes itself, so back never
 * returns to the splash.
 */
package com.pelvofen.xybus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.pelvofen.xybus.CommAppContext;
import com.pelvofen.xybus.R;
import com.wy.ui.impl.BaseActivity;
import com.wy.utils.AppUIHelper;

public class AppStartActivity extends BaseActivity {
	private ImageView	shanping_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_appstart, null);
		setContentView(view);
		shanping_image = (ImageView) view.findViewById(R.id.shanping_image);
		// 设置背景图片
		shanping_image.setImageResource(R.drawable.bg_appstart);
		// Start and end alpha are both 1.0, so the image never fades; the animation only serves as
		// a 5000 ms timer whose listener drives the rest of the startup.
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		aa.setDuration(5000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 弹出提醒
				if (!CommAppContext.getInstance().isNetworkConnected()) {
					AppUIHelper.ToastMessageMiddle(AppStartActivity.this, getResources().getString(R.string.msg_connect_break));
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Intent regiterIntent = new Intent(AppStartActivity.this, LoginActivity.class);
				startActivity(regiterIntent);
				// finish() removes the splash from the back stack, so pressing back on the login
				// screen never shows it again.
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Both hooks stay empty because onCreate inflates and sets the layout itself.
	 */
	@Override
	public void initView() {

	}

	@Override
	public void setContentView() {

	}

}
