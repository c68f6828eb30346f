package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AboutItem implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("content")
	private String content;
	
	public String getContent() {
		return content;
	}
}
