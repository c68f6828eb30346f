/*
 * Carries the reserveid that Gson reads from a response; as a primitive int it stays 0 when that
 * key is missing.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReservationDeleteItem implements Serializable {
	
	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("reserveid")
	private int reserveid;

	public int getReserveid() {
		return reserveid;
	}

	public void setReserveid(int reserveid) {
		this.reserveid = reserveid;
	}
	
}
