/*
 * Holds a version code, a description and a download address that Gson reads from the keys
 * versionCode, versionDesc and downloadURL.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionItem implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	/**
	 * The version code is kept as a String, so nothing here parses it into a number or compares
	 * it.
	 */
	@SerializedName("versionCode")
	private String VersionCode;
	@SerializedName("versionDesc")
	private String VersionDesc;
	@SerializedName("downloadURL")
	private String DownloadURL;
	
	public String getVersionCode() {
		return VersionCode;
	}
	public void setVersionCode(String versionCode) {
		VersionCode = versionCode;
	}
	public String getVersionDesc() {
		return VersionDesc;
	}
	public void setVersionDesc(String versionDesc) {
		VersionDesc = versionDesc;
	}
	public String getDownloadURL() {
		return DownloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		DownloadURL = downloadURL;
	}
	
	
	
}
