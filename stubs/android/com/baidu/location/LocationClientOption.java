// Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client always reads the host's
// last GPS fix and delivers it on start and requestLocation only, so these settings change nothing.
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
