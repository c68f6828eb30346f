/*
 * Base activity that registers itself with AppManager when created and unregisters when destroyed;
 * in between, subclasses supply the layout and then initialise their views.
 */
package com.wy.ui.impl;

import android.app.Activity;
import android.os.Bundle;

import com.wy.AppManager;

/**
 * 界面基类：onCreate中先设置布局再初始化控件
 */
public abstract class BaseActivity extends Activity {

	/** 日志标签 */
	protected final String LOG_TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// The layout must be set first so that initView can find its views.
		setContentView();
		initView();
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/** 设置布局 */
	public abstract void setContentView();

	/** 初始化控件 */
	public abstract void initView();
}
