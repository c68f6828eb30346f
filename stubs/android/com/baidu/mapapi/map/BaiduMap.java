// Stand-in for the Baidu map SDK's BaiduMap: keeps the centre (zoom and the location dot are not shown); markers become views of its MapView.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private OnMarkerClickListener markerClickListener;
	LatLng center;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
	}

	// 无动画: 直接设置
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	// 只有 MarkerOptions 一种覆盖物; 点击标记的视图即点击该标记
	public Marker addOverlay(OverlayOptions options) {
		final Marker marker = new Marker((MarkerOptions) options);
		View icon = marker.options.icon.view;
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		view.addView(icon);
		return marker;
	}

	public void clear() {
		view.removeAllViews();
	}
}
