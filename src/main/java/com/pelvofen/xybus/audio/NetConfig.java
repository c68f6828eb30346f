/*
 * Holds fixed server and client ports, plus a server host that setServerHost can replace at
 * runtime, logging each new value.
 */
package com.pelvofen.xybus.audio;

import android.util.Log;

public class NetConfig {
	public static final int SERVER_PORT = 5658;
	public static final int CLIENT_PORT = 5757;
	public static String SERVER_HOST = "192.168.1.102";
	public static void setServerHost(String host) {
		Log.e("NetConfig", "重新设置的IP是" + host);
		SERVER_HOST = host;
	}
}
