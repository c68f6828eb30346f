/*
 * Wraps the notice entries that Gson reads from the resultValue key; the list remains null when
 * the response has no such key.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeList implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("resultValue")
	private ArrayList<NoticeListItem> list;

	public ArrayList<NoticeListItem> getList() {
		return list;
	}

	public void setList(ArrayList<NoticeListItem> list) {
		this.list = list;
	}
}
