/*
 * Wraps the result of deleting a reservation, read by Gson from the resultValue key; the item is
 * null when that key is absent.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReservationDelete implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("resultValue")
	private ReservationDeleteItem deleteItem;

	public ReservationDeleteItem getDeleteItem() {
		return deleteItem;
	}

	public void setDeleteItem(ReservationDeleteItem deleteItem) {
		this.deleteItem = deleteItem;
	}

}
