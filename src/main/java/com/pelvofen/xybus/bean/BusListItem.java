/*
 * Gson-mapped record for one shift of a bus route, carrying route and shift ids and names, a start
 * place and time, a close time, reservation and planned counts, and a shift type as both code and
 * name. Each field is tied to its JSON key through SerializedName, so a Java field can be renamed
 * without touching the mapping, while changing an annotation value changes which key is read.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BusListItem implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	/**
	 * Primitive int: if routeid is absent from the JSON, Gson leaves it at 0, so 0 cannot be told
	 * apart from a missing id.
	 */
	@SerializedName("routeid")
	private int routeid;
	@SerializedName("routename")
	private String routename;
	@SerializedName("shiftcode")
	private String shiftcode;
	@SerializedName("shiftname")
	private String shiftname;
	@SerializedName("tablename")
	private String tablename;
	@SerializedName("startloc")
	private String startloc;
	/**
	 * Start and close times stay as the server's raw strings; nothing here parses or checks their
	 * format.
	 */
	@SerializedName("starttime")
	private String starttime;
	/**
	 * Both counts are primitive ints that default to 0 when their keys are missing, so a shift
	 * with no data reads as zero reserved of zero planned.
	 */
	@SerializedName("reservationnum")
	private int reservationnum;
	@SerializedName("plannum")
	private int plannum;
	@SerializedName("closetime")
	private String closetime;	
	@SerializedName("routetype")
	private String routetype;
	/**
	 * Like routeid, an absent shiftid leaves 0.
	 */
	@SerializedName("shiftid")
	private int shiftid;
	@SerializedName("shifttypecode")
	private String shifttypecode;
	@SerializedName("shifttypename")
	private String shifttypename;
	
	public int getRouteid() {
		return routeid;
	}
	public void setRouteid(int routeid) {
		this.routeid = routeid;
	}
	public String getRoutename() {
		return routename;
	}
	public void setRoutename(String routename) {
		this.routename = routename;
	}
	public String getShiftcode() {
		return shiftcode;
	}
	public void setShiftcode(String shiftcode) {
		this.shiftcode = shiftcode;
	}
	public String getShiftname() {
		return shiftname;
	}
	public void setShiftname(String shiftname) {
		this.shiftname = shiftname;
	}
	public String getTablename() {
		return tablename;
	}
	public void setTablename(String tablename) {
		this.tablename = tablename;
	}
	public String getStartloc() {
		return startloc;
	}
	public void setStartloc(String startloc) {
		this.startloc = startloc;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public int getReservationnum() {
		return reservationnum;
	}
	public void setReservationnum(int reservationnum) {
		this.reservationnum = reservationnum;
	}
	public int getPlannum() {
		return plannum;
	}
	public void setPlannum(int plannum) {
		this.plannum = plannum;
	}
	public String getClosetime() {
		return closetime;
	}
	public void setClosetime(String closetime) {
		this.closetime = closetime;
	}

	public String getRoutetype() {
		return routetype;
	}
	public void setRoutetype(String routetype) {
		this.routetype = routetype;
	}
	public String getShifttypecode() {
		return shifttypecode;
	}
	public void setShifttypecode(String shifttypecode) {
		this.shifttypecode = shifttypecode;
	}
	public String getShifttypename() {
		return shifttypename;
	}
	public void setShifttypename(String shifttypename) {
		this.shifttypename = shifttypename;
	}
	public int getShiftid() {
		return shiftid;
	}
	public void setShiftid(int shiftid) {
		this.shiftid = shiftid;
	}
}
