/*
 * Wraps the list of feedback types that Gson reads from the resultValue key; the list stays null
 * if that key is absent.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedbackTypeList implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;

	@SerializedName("resultValue")
	private ArrayList<FeedbackTypeListItem> list;

	public ArrayList<FeedbackTypeListItem> getList() {
		return list;
	}

	public void setList(ArrayList<FeedbackTypeListItem> list) {
		this.list = list;
	}
}
