/*
 * Wraps one BusDetail that Gson reads from the resultValue key of a response; the field is null
 * when that key is missing.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BusSuccess implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("resultValue")
	private BusDetail busSuccess;

	public BusDetail getBusSuccess() {
		return busSuccess;
	}

	public void setBusSuccess(BusDetail busSuccess) {
		this.busSuccess = busSuccess;
	}
}
