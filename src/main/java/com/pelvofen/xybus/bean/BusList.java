/*
 * Wraps the list of bus entries that Gson reads from the resultValue key; the list stays null when
 * that key is absent.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BusList implements Serializable  {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("resultValue")
	private ArrayList<BusListItem> busList;

	public ArrayList<BusListItem> getBusList() {
		return busList;
	}

	public void setBusList(ArrayList<BusListItem> busList) {
		this.busList = busList;
	}
	
}
