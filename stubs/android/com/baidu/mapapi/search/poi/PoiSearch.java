// Stand-in for the Baidu search SDK's PoiSearch: hands on to the host's Geocoder (city + keyword) and
// posts the places on the page asked for (10 a page) as POIs to the listener on the main looper; none
// found there or an error: 0 POIs.
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private static final int MAX_RESULTS = 10;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchInCity(final PoiCitySearchOption option) {
		new Geocoder(SDKInitializer.getContext()).getFromLocationName(option.city + option.keyword,
				MAX_RESULTS * (option.pageNum + 1), new Geocoder.GeocodeListener() {
					public void onGeocode(List<Address> addresses) {
						int from = Math.min(addresses.size(), MAX_RESULTS * option.pageNum);
						deliver(addresses.subList(from, Math.min(addresses.size(), from + MAX_RESULTS)));
					}

					public void onError(String message) {
						deliver(new ArrayList<Address>());
					}
				});
	}

	private void deliver(List<Address> addresses) {
		final ArrayList<PoiInfo> pois = new ArrayList<PoiInfo>();
		for (Address a : addresses) {
			PoiInfo p = new PoiInfo();
			p.location = new LatLng(a.getLatitude(), a.getLongitude());
			pois.add(p);
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(new PoiResult(pois));
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
