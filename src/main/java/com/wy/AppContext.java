package com.wy;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 框架Application：全局Context及配置存取
 */
public class AppContext extends Application {

	private static AppContext context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	public static Context getContext() {
		return context;
	}

	private SharedPreferences getPreferences() {
		return getSharedPreferences("xybus", Context.MODE_PRIVATE);
	}

	public String getProperty(String key) {
		return getPreferences().getString(key, null);
	}

	public void setProperty(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public void removeProperty(String key) {
		getPreferences().edit().remove(key).commit();
	}
}
