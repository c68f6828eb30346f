// Stand-in for the Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay takes (MarkerOptions is the only kind).
package com.baidu.mapapi.map;

public interface OverlayOptions {
}
