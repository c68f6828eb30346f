/*
 * Wraps the reservation entries that Gson reads from the resultValue key; the list stays null if
 * the response omits that key.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ReservationList implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("resultValue")
	private ArrayList<ReservationItem> list;

	public ArrayList<ReservationItem> getList() {
		return list;
	}

	public void setList(ArrayList<ReservationItem> list) {
		this.list = list;
	}
	

}
