package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageListItem implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("id")
	private int id;
	@SerializedName("title")
	private String title;
	@SerializedName("content")
	private String content;
	@SerializedName("publishdate")
	private String publishdate;
	@SerializedName("image")
	private String image;
	
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getPublishdate() {
		return publishdate;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
}
