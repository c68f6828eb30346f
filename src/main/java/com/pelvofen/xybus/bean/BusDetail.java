/*
 * Gson-mapped detail for one bus: a list of stations under the key loc and a string under the key
 * stopimage.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BusDetail implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	/**
	 * Stays null if the response has no loc key, because Gson leaves absent fields unset.
	 */
	@SerializedName("loc")
	private ArrayList<StationItem> loc;
	@SerializedName("stopimage")
	private String stopimage;

	public ArrayList<StationItem> getLoc() {
		return loc;
	}

	public void setLoc(ArrayList<StationItem> loc) {
		this.loc = loc;
	}

	public String getStopimage() {
		return stopimage;
	}

	public void setStopimage(String stopimage) {
		this.stopimage = stopimage;
	}
	
}
