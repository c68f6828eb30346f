package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedbackListItem implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("id")
	private int id;
	@SerializedName("title")
	private String title;
	@SerializedName("type")
	private String type;
	@SerializedName("content")
	private String content;
	@SerializedName("publishdate")
	private String publishdate;
	@SerializedName("publisher")
	private String publisher;
	@SerializedName("replynum")
	private int replynum;
	
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getType() {
		return type;
	}
	public String getContent() {
		return content;
	}
	public String getPublishdate() {
		return publishdate;
	}
	public String getPublisher() {
		return publisher;
	}
	public int getReplynum() {
		return replynum;
	}
}
