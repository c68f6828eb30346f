// Stand-in for the Baidu search SDK's PoiDetailResult: named by the app's search listener; the stand-in search never gives details.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
