/*
 * Wraps the user details that Gson reads from the resultValue key into a UserInfoItem; the field
 * is null when the key is missing.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfoSuccess implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;

	@SerializedName("resultValue")
	private UserInfoItem infoItem;

	public UserInfoItem getInfoItem() {
		return infoItem;
	}

	public void setInfoItem(UserInfoItem infoItem) {
		this.infoItem = infoItem;
	}

	
	
	
}
