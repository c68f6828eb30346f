/*
 * Wraps the message entries that Gson reads from the resultValue key; the list remains null if the
 * response lacks that key.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageList implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("resultValue")
	private ArrayList<MessageListItem> list;
	
	public ArrayList<MessageListItem> getList() {
		return list;
	}

	public void setList(ArrayList<MessageListItem> list) {
		this.list = list;
	}
}
