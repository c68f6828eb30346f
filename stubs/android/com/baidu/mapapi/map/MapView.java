// Stand-in for the Baidu map SDK's MapView: no tiles; it shows the markers of its map as their icon views, in a list.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MapView extends LinearLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onDestroy() {
		map.clear();
	}
}
