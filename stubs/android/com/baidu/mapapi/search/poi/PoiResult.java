// Stand-in for the Baidu search SDK's PoiResult: the places found (none when nothing was found).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
	private final List<PoiInfo> pois;

	PoiResult(List<PoiInfo> pois) {
		this.pois = pois;
	}

	public int getTotalPoiNum() {
		return pois.size();
	}

	public List<PoiInfo> getAllPoi() {
		return pois;
	}
}
