/*
 * Wraps the feedback entries that Gson reads from the resultValue key; the list stays null if the
 * response lacks that key.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedbackList implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;

	@SerializedName("resultValue")
	private ArrayList<FeedbackListItem> list;

	public ArrayList<FeedbackListItem> getList() {
		return list;
	}

	public void setList(ArrayList<FeedbackListItem> list) {
		this.list = list;
	}
}
