// Stand-in for the Baidu map SDK's MKOLUpdateElement: the download state of a city's offline map.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	public int ratio;
	public int size;
}
