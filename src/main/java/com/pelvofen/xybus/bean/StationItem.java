package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StationItem implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("id")
	private int id;
	@SerializedName("locname")
	private String locname;
	@SerializedName("lat")
	private String lat;
	@SerializedName("lng")
	private String lng;
	
	public int getId() {
		return id;
	}
	public String getLocname() {
		return locname;
	}
	public String getLat() {
		return lat;
	}
	public String getLng() {
		return lng;
	}
}
