/*
 * Wraps the list of stations that Gson reads from the resultValue key of a response; the list
 * stays null when that key is absent.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class StationSuccess implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("resultValue")
	private ArrayList<StationItem> stationList;

	public ArrayList<StationItem> getStationList() {
		return stationList;
	}

	public void setStationList(ArrayList<StationItem> stationList) {
		this.stationList = stationList;
	}

	


	
}
