// Stand-in for the Baidu map SDK's MKOfflineMap: knows one city (Shanghai); its "download" adds 10% every
// 100 ms on the main looper and tells the listener each step; a newer version (publishNewVersion) is
// reported to the next init as TYPE_VER_UPDATE; destroy stops telling its listener. The state lives as
// long as the process.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_NEW_OFFLINE = 1;
	public static final int TYPE_VER_UPDATE = 2;

	private static final int CITY_ID = 289;
	private static final String CITY_NAME = "上海市";
	private static final int SIZE = 40 * 1024 * 1024;

	// -1: 未下载; 0..100: 已下载的百分比
	private static int ratio = -1;
	// 有新版离线包（厂商发布新版时为真；只有测试会调用 publishNewVersion）
	private static boolean newVersion;
	private static MKOfflineMapListener listener;
	private MKOfflineMapListener own;
	private static Handler handler;
	private static final Runnable step = new Runnable() {
		public void run() {
			ratio = Math.min(100, ratio + 10);
			if (ratio < 100) {
				handler.postDelayed(this, 100);
			}
			if (listener != null) {
				listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, CITY_ID);
			}
		}
	};

	// 进度报给最后一个 init 的监听者
	public void init(MKOfflineMapListener l) {
		listener = own = l;
		if (newVersion && ratio == 100) {
			l.onGetOfflineMapState(TYPE_VER_UPDATE, CITY_ID);
		}
	}

	// 释放: 本实例的监听者不再收到进度
	public void destroy() {
		if (listener == own) {
			listener = null;
		}
	}

	public static void publishNewVersion() {
		newVersion = true;
	}

	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
		// In this stub only names starting with Shanghai's name match; Baidu's searchCity looks
		// names up in its whole city list.
		if (name.startsWith("上海")) {
			MKOLSearchRecord r = new MKOLSearchRecord();
			r.cityID = CITY_ID;
			r.size = SIZE;
			records.add(r);
		}
		return records;
	}

	public MKOLUpdateElement getUpdateInfo(int cityId) {
		if (cityId != CITY_ID || ratio < 0) {
			return null;
		}
		MKOLUpdateElement e = new MKOLUpdateElement();
		e.cityID = CITY_ID;
		e.cityName = CITY_NAME;
		e.ratio = ratio;
		e.size = SIZE;
		return e;
	}

	public boolean start(int cityId) {
		if (cityId != CITY_ID) {
			return false;
		}
		if (ratio < 0) {
			ratio = 0;
		}
		stop();
		if (ratio < 100) {
			handler.postDelayed(step, 100);
		}
		return true;
	}

	public boolean pause(int cityId) {
		if (cityId != CITY_ID || ratio < 0) {
			return false;
		}
		stop();
		return true;
	}

	public boolean remove(int cityId) {
		if (cityId != CITY_ID || ratio < 0) {
			return false;
		}
		stop();
		ratio = -1;
		newVersion = false;
		return true;
	}

	private static void stop() {
		if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.removeCallbacks(step);
	}
}
