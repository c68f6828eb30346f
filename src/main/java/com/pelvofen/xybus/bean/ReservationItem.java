package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReservationItem implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("id")
	private int id;
	@SerializedName("routeid")
	private int routeid;
	@SerializedName("shiftid")
	private int shiftid;
	@SerializedName("routename")
	private String routename;
	@SerializedName("shiftname")
	private String shiftname;
	@SerializedName("startloc")
	private String startloc;
	@SerializedName("shifttypecode")
	private String shifttypecode;
	@SerializedName("tablename")
	private String tablename;
	@SerializedName("datetime")
	private String datetime;
	@SerializedName("closetime")
	private String closetime;
	
	public int getId() {
		return id;
	}
	public int getRouteid() {
		return routeid;
	}
	public int getShiftid() {
		return shiftid;
	}
	public String getRoutename() {
		return routename;
	}
	public String getShiftname() {
		return shiftname;
	}
	public String getStartloc() {
		return startloc;
	}
	public String getShifttypecode() {
		return shifttypecode;
	}
	public String getTablename() {
		return tablename;
	}
	public String getDatetime() {
		return datetime;
	}
	public String getClosetime() {
		return closetime;
	}
}
