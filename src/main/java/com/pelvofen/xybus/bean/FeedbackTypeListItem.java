package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedbackTypeListItem implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("code")
	private String code;
	@SerializedName("name")
	private String name;
	
	public String getCode() {
		return code;
	}
	public String getName() {
		return name;
	}
}
