/*
 * Wraps the login result that Gson reads from the resultValue key into a LoginItem; it stays null
 * when the key is missing.
 */
package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginSuccess implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("resultValue")
	private LoginItem resultValue;

	public LoginItem getResultValue() {
		return resultValue;
	}

	public void setResultValue(LoginItem resultValue) {
		this.resultValue = resultValue;
	}
	
}
