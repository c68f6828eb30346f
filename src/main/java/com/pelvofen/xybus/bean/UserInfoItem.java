package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfoItem implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("employeeno")
	private String employeeno;
	@SerializedName("name")
	private String name;
	@SerializedName("realname")
	private String realname;
	@SerializedName("department")
	private String department;
	@SerializedName("company")
	private String company;
	@SerializedName("mobile")
	private String mobile;
	@SerializedName("email")
	private String email;
	@SerializedName("icon")
	private String icon;
	@SerializedName("firstloc")
	private int firstloc;
	@SerializedName("firstlocname")
	private String firstlocname;
	@SerializedName("secondloc")
	private String secondloc;
	@SerializedName("secondlocname")
	private String secondlocname;
	@SerializedName("rolename")
	private String rolename;
	
	public String getEmployeeno() {
		return employeeno;
	}
	public String getName() {
		return name;
	}
	public String getRealname() {
		return realname;
	}
	public String getDepartment() {
		return department;
	}
	public String getCompany() {
		return company;
	}
	public String getMobile() {
		return mobile;
	}
	public String getEmail() {
		return email;
	}
	public String getIcon() {
		return icon;
	}
	public int getFirstloc() {
		return firstloc;
	}
	public String getFirstlocname() {
		return firstlocname;
	}
	public String getSecondloc() {
		return secondloc;
	}
	public String getSecondlocname() {
		return secondlocname;
	}
	public String getRolename() {
		return rolename;
	}
}
