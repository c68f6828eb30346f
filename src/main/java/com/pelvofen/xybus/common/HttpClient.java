/*
 * Subclasses JsonAppClient, setting the server host it uses and returning null from the version
 * check.
 */
package com.pelvofen.xybus.common;

import com.wy.bean.Update;
import com.wy.common.client.impl.JsonAppClient;

public class HttpClient extends JsonAppClient {

	@Override
	public Update checkVersion() throws Exception {
		return null;
	}

	@Override
	public void setHost() {
		//服务外网
		appHost = "app-server.example/xybus-ws";
	}
}
