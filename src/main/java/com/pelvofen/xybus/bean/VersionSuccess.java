/*
 * Wraps one VersionItem that Gson reads from the resultValue key of a response; the field stays
 * null when that key is absent.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionSuccess implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("resultValue")
	private VersionItem versionItem;

	public VersionItem getVersionItem() {
		return versionItem;
	}

	public void setVersionItem(VersionItem versionItem) {
		this.versionItem = versionItem;
	}
	
	
	
}
