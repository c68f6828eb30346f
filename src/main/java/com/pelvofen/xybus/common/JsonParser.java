/*
 * Turns JSON response strings into the app's bean classes with Gson, one static method per bean
 * type. Every method follows the same path: build a fresh Gson, call fromJson with the bean's
 * class, and on any exception print the stack trace and return null. Callers get either a filled
 * bean or null and never see a parse exception, so they must null-check every result. No state is
 * shared between calls.
 */
package com.pelvofen.xybus.common;

import com.google.gson.Gson;
import com.pelvofen.xybus.bean.AboutSuccess;
import com.pelvofen.xybus.bean.BusList;
import com.pelvofen.xybus.bean.BusSuccess;
import com.pelvofen.xybus.bean.CommonStatus;
import com.pelvofen.xybus.bean.FeedbackList;
import com.pelvofen.xybus.bean.FeedbackTypeList;
import com.pelvofen.xybus.bean.LoginSuccess;
import com.pelvofen.xybus.bean.MessageList;
import com.pelvofen.xybus.bean.NoticeList;
import com.pelvofen.xybus.bean.ReservationDelete;
import com.pelvofen.xybus.bean.ReservationList;
import com.pelvofen.xybus.bean.StationSuccess;
import com.pelvofen.xybus.bean.UserInfoSuccess;
import com.pelvofen.xybus.bean.VersionSuccess;

public class JsonParser {

	/**
	 * Gson fills the bean's fields by matching JSON keys to field names; keys with no matching
	 * field are skipped and absent keys leave the field at its default.
	 */
	public static CommonStatus getCommonStatus(String jsonString) {

		Gson gson = new Gson();

		CommonStatus commonStatus = null;

		try {
			// A null jsonString makes fromJson return null without throwing, so null input also
			// ends as a null result.
			commonStatus = gson.fromJson(jsonString, CommonStatus.class);
		} catch (Exception e) {
			// Malformed JSON or a type mismatch, such as text where the bean has a number, lands
			// here and leaves commonStatus null.
			e.printStackTrace();
		}

		return commonStatus;

	}
	
	/**
	 * Same pattern as getCommonStatus, targeting LoginSuccess; a new Gson per call keeps the
	 * method free of shared state.
	 */
	public static LoginSuccess getLoginSuccess(String jsonString) {

		Gson gson = new Gson();

		LoginSuccess loginSuccess = null;

		try {
			loginSuccess = gson.fromJson(jsonString, LoginSuccess.class);
		} catch (Exception e) {			
			e.printStackTrace();	
		}

		return loginSuccess;

	}
	
	public static AboutSuccess getAboutSuccess(String jsonString) {

		Gson gson = new Gson();

		AboutSuccess aboutSuccess = null;

		try {
			aboutSuccess = gson.fromJson(jsonString, AboutSuccess.class);
		} catch (Exception e) {			
			e.printStackTrace();	
		}

		return aboutSuccess;

	}
	
	/**
	 * The result is null both for bad JSON and for an empty or null string, so null alone cannot
	 * tell a failed parse from no data.
	 */
	public static BusList getBusList(String jsonString) {

		Gson gson = new Gson();

		BusList busList = null;

		try {
			busList = gson.fromJson(jsonString, BusList.class);
		} catch (Exception e) {			
			e.printStackTrace();
		}

		return busList;

	}
	
	public static NoticeList getNoticeList(String jsonString) {

		Gson gson = new Gson();

		NoticeList noticeList = null;

		try {
			noticeList = gson.fromJson(jsonString, NoticeList.class);
		} catch (Exception e) {			
			e.printStackTrace();
		}

		return noticeList;

	}
	
	public static MessageList getMessageList(String jsonString) {

		Gson gson = new Gson();

		MessageList messageList = null;

		try {
			messageList = gson.fromJson(jsonString, MessageList.class);
		} catch (Exception e) {			
			e.printStackTrace();
		}

		return messageList;

	}
	
	public static BusSuccess getBusSuccess(String jsonString) {

		Gson gson = new Gson();

		BusSuccess busSuccess = null;

		try {
			busSuccess = gson.fromJson(jsonString, BusSuccess.class);
		} catch (Exception e) {			
			e.printStackTrace();	
		}

		return busSuccess;

	}
	
	public static UserInfoSuccess getUserInfoSuccess(String jsonString) {

		Gson gson = new Gson();

		UserInfoSuccess userInfoSuccess = null;

		try {
			userInfoSuccess = gson.fromJson(jsonString, UserInfoSuccess.class);
		} catch (Exception e) {			
			e.printStackTrace();	
		}

		return userInfoSuccess;

	}
	
	public static StationSuccess getStationSuccess(String jsonString) {

		Gson gson = new Gson();

		StationSuccess stationSuccess = null;

		try {
			stationSuccess = gson.fromJson(jsonString, StationSuccess.class);
		} catch (Exception e) {			
			e.printStackTrace();	
		}

		return stationSuccess;

	}
	
	/**
	 * Parses VersionSuccess with the same catch-and-null handling.
	 */
	public static VersionSuccess getVersionSuccess(String jsonString) {

		Gson gson = new Gson();

		VersionSuccess versionSuccess = null;

		try {
			versionSuccess = gson.fromJson(jsonString, VersionSuccess.class);
		} catch (Exception e) {			
			e.printStackTrace();	
		}

		return versionSuccess;

	}
	
	public static ReservationList getReservationList(String jsonString) {

		Gson gson = new Gson();

		ReservationList reservationList = null;

		try {
			reservationList = gson.fromJson(jsonString, ReservationList.class);
		} catch (Exception e) {			
			e.printStackTrace();	
		}

		return reservationList;

	}
	
	public static FeedbackTypeList getFeedbackTypeList(String jsonString) {

		Gson gson = new Gson();

		FeedbackTypeList feedbackTypeList = null;

		try {
			feedbackTypeList = gson.fromJson(jsonString, FeedbackTypeList.class);
		} catch (Exception e) {			
			e.printStackTrace();	
		}

		return feedbackTypeList;

	}
	
	public static FeedbackList getFeedcackList(String jsonString) {

		Gson gson = new Gson();

		FeedbackList feedbackList = null;

		try {
			feedbackList = gson.fromJson(jsonString, FeedbackList.class);
		} catch (Exception e) {			
			e.printStackTrace();	
		}

		return feedbackList;

	}
	
	/**
	 * As with the other methods, a parse failure returns null instead of a ReservationDelete, so
	 * callers cannot read a delete result from a failed parse.
	 */
	public static ReservationDelete getReservationDelete(String jsonString) {

		Gson gson = new Gson();

		ReservationDelete reservationDelete = null;

		try {
			reservationDelete = gson.fromJson(jsonString, ReservationDelete.class);
		} catch (Exception e) {			
			e.printStackTrace();	
		}

		return reservationDelete;

	}

}
