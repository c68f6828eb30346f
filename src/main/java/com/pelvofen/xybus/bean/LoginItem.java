package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginItem implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("sessionid")
	private String sessionid;
	
	public String getSessionid() {
		return sessionid;
	}
}
