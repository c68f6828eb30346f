package com.pelvofen.xybus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 每个应答共有的 resultStatus 部分
 */
public class CommonStatus implements Serializable {

	private static final long serialVersionUID = -2806100607978597248L;
	
	@SerializedName("resultStatus")
	private ResultStatus resultStatus;

	public ResultStatus getResultStatus() {
		return resultStatus;
	}

	public static class ResultStatus implements Serializable {

		private static final long serialVersionUID = -2806100607978597248L;
		
		@SerializedName("code")
		private int code;
		@SerializedName("message")
		private String message;

		public int getCode() {
			return code;
		}
		public String getMessage() {
			return message;
		}
	}
}
