/*
 * Wraps the about details that Gson reads from the response's resultValue key; the field stays
 * null when that key is absent.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AboutSuccess implements Serializable {
	
	private static final long serialVersionUID = -2806100607978597248L;

	@SerializedName("resultValue")
	private AboutItem aboutItem;

	public AboutItem getAboutItem() {
		return aboutItem;
	}

	public void setAboutItem(AboutItem aboutItem) {
		this.aboutItem = aboutItem;
	}

}
