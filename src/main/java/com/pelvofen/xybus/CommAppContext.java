/*
 * Acts as the application object and as a process-wide store of state. onCreate must run first: it
 * sets the static instance that getInstance and the JPush helpers rely on, then sets up the Baidu
 * map SDK, the database helper and the uncaught-exception handler. Static fields carry the
 * session, user, dates and selected items between screens. They last only as long as the process,
 * and only one of them has a synchronized setter. Location, sound, install, password and user-name
 * flags are saved as string properties through the inherited getProperty, setProperty and
 * removeProperty, always reached through getInstance().
 */
package com.pelvofen.xybus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.pelvofen.xybus.bean.BusListItem;
import com.pelvofen.xybus.bean.ReservationItem;
import com.pelvofen.xybus.bean.UserInfoItem;
import com.pelvofen.xybus.common.util.StringUtils;
import com.pelvofen.xybus.db.DatabaseHelper;
import com.wy.AppContext;
import com.wy.exception.AppError;

import java.util.HashSet;
import java.util.Set;

/**
 * Extends AppContext, whose property storage backs every saved setting in this class.
 */
public class CommAppContext extends AppContext {
	
	// 百度地图 offLine Id
    public static final int OFFLINEMAP_CITYID_SHANGHAI = 289;
    
	/**
	 * Assigned only in onCreate. Until then getInstance returns null and the static JPush methods
	 * pass null on.
	 */
	private static CommAppContext instance;
	/** 用户信息 */
	public static String IUSER = "APP_USER";
	
	/**
	 * Created in onCreate; getDatabaseHelper creates it again if it is ever null.
	 */
	private DatabaseHelper dbHelper;
	public static String sessionId = "";
	public static String busDate;
	private static AppError appError;
	/**
	 * A Handler made with no arguments is bound to the looper of the thread that constructs the
	 * application object. setHandler replaces it for every caller of getHandler.
	 */
	private Handler handler=new Handler();
	public boolean m_bKeyRight = true;
	private static boolean hasReceivedNewOrder=false;
	
	/**
	 * A single static slot for passing the selected bus line along; each set overwrites the one
	 * before, and tempReservationItem below works the same way.
	 */
	public static BusListItem tempBusListItem;
	
	public static ReservationItem tempReservationItem;
	public static int busLocId;
	
	/** 是否需要更新apk */
	public static boolean isNeedUpdateApk;
	/** 上次所在城市定位经纬度信息 */
	private LatLng cityLocation = new LatLng(31.237181, 121.476714);
	/** 用户信息 */
	public static UserInfoItem userInfo;
	
	
	public static String versionCode;
	
	public static String reservationDate;
	public static String reservationDataDate;
	public static String reservationDateSelect;
	/**
	 * Returns the object stored by onCreate and never creates one, so it returns null before
	 * onCreate runs.
	 */
	public static CommAppContext getInstance() {
		return instance;
	}
	
    /**
     * instance is assigned before super.onCreate(), so it is already non-null while the parent
     * class initializes.
     */
    public void onCreate() {
		instance = this;
		super.onCreate();
		// The Baidu map SDK has to be initialized with the application context before any map view
		// is created.
		SDKInitializer.initialize(this);
		dbHelper=new DatabaseHelper(this);
    	
    	appError=new AppError();
		appError.initUncaught();
	}
	
	/**
	 * onCreate does not call this; call it after onCreate, once instance is non-null.
	 */
	public static void initJPush(){
		JPushInterface.setDebugMode(true);
		JPushInterface.init(instance);
	}
	
	/**
	 * Sets the user's employee number as the alias, with the tags "receive" and "all". JPushDeny
	 * sends the same alias with only "all", so the two calls differ only in the "receive" tag.
	 * Both call getUserInfo(), so setUserInfo must have been called first.
	 */
	public static void JPushAllow() {
		Set<String> tags=new HashSet<String>();
		tags.add("receive");
		tags.add("all");
		JPushInterface.setAliasAndTags(instance,getUserInfo().getEmployeeno() , tags);
	}
	
	public static void JPushDeny() {
		Set<String> tags=new HashSet<String>();
		tags.add("all");
		JPushInterface.setAliasAndTags(instance,getUserInfo().getEmployeeno() , tags);
	}

	public static String getSessionId() {
		return sessionId;
	}

	
	public static void setSessionId(String sessionId) {
		CommAppContext.sessionId = sessionId;
	}


	public static String getBusDate() {
		return busDate;
	}


	public static void setBusDate(String busDate) {
		CommAppContext.busDate = busDate;
	}

	public static BusListItem getTempBusListItem() {
		return tempBusListItem;
	}


	public static void setTempBusListItem(BusListItem tempBusListItem) {
		CommAppContext.tempBusListItem = tempBusListItem;
	}


	public static ReservationItem getTempReservationItem() {
		return tempReservationItem;
	}


	public static void setTempReservationItem(ReservationItem tempReservationItem) {
		CommAppContext.tempReservationItem = tempReservationItem;
	}
	
	public static int getBusLocId() {
		return busLocId;
	}

	public static void setBusLocId(int busLocId) {
		CommAppContext.busLocId = busLocId;
	}
	
	
	
	public static boolean isNeedUpdateApk() {
		return isNeedUpdateApk;
	}

	public static void setNeedUpdateApk(boolean isNeedUpdateApk) {
		CommAppContext.isNeedUpdateApk = isNeedUpdateApk;
	}	
	public static String getVersionCode() {
		return versionCode;
	}


	public static void setVersionCode(String versionCode) {
		CommAppContext.versionCode = versionCode;
	}
	
	public static String getReservationDate() {
		return reservationDate;
	}


	public static void setReservationDate(String reservationDate) {
		CommAppContext.reservationDate = reservationDate;
	}
	
	public static String getReservationDataDate() {
		return reservationDataDate;
	}


	public static void setReservationDataDate(String reservationDataDate) {
		CommAppContext.reservationDataDate = reservationDataDate;
	}
	
	
	public static String getReservationDateSelect() {
		return reservationDateSelect;
	}


	public static void setReservationDateSelect(String reservationDateSelect) {
		CommAppContext.reservationDateSelect = reservationDateSelect;
	}


	/**
	 * 判断网络连接是否有效
	 * @return
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) 
				getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which gives false; a
		// network that is still connecting counts as connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	public void uploadMyLocation(final String Lng,final String Lat){
		new Thread(){
			public void run() {
			}
		}.start();
	}
	
	/**
	 * 获取数据库连接
	 * @return
	 */
	public DatabaseHelper getDatabaseHelper(){
		// A lazy fallback in case the helper from onCreate is missing; it is not synchronized.
		if(dbHelper==null){
			dbHelper=new DatabaseHelper(this);
		}
		return dbHelper;
	}
	
	public LatLng getMyLocation() {
		// The location is saved as two decimal strings under "Lng" and "Lat", written by
		// setMyLocation. If either is blank the method returns null. LatLng takes latitude first,
		// so Lng "121.4" with Lat "31.2" gives LatLng(31.2, 121.4). Text that is not a number
		// throws NumberFormatException.
		String Lng=getProperty("Lng");
		String Lat=getProperty("Lat");
		if(StringUtils.isNotBlank(Lng)&&StringUtils.isNotBlank(Lat)){
			return new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lng));
		}
		return null;
	}
	/**
	 * Same parsing as getMyLocation, but on the given strings and with the same latitude-first
	 * order.
	 */
	public LatLng getPoint(String lng,String lat) {
		if(StringUtils.isNotBlank(lng)&&StringUtils.isNotBlank(lat)){
			return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		}
		return null;
	}
	public void setMyLocation(LatLng myLocation) {
		// String.valueOf writes the full double text, so getMyLocation reads back exactly the same
		// value. A null myLocation throws NullPointerException.
		setProperty("Lng", String.valueOf(myLocation.longitude));
		setProperty("Lat", String.valueOf(myLocation.latitude));
	}
	
	public LatLng getCityLocation() {
		return cityLocation;
	}


	public void setCityLocation(LatLng cityLocation) {
		this.cityLocation = cityLocation;
	}



	public Handler getHandler(){
		return handler;
	}
	public void setHandler(Handler h){
		handler=h;
	}
	
	public static boolean isHasReceivedNewOrder() {
		return hasReceivedNewOrder;
	}
	public static synchronized void setHasReceivedNewOrder(boolean val) {
		hasReceivedNewOrder = val;
	}

	/**
	 * 
	 * <p>Title: getUserInfo</p>
	 * <p>Description: 取得用户信息 包括存储的标识</p>
	 * @return
	 */
	public static UserInfoItem getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfoItem userInfo) {
		CommAppContext.userInfo = userInfo;
	}
	
	/**
	 * 获取是否有语音信息
	 * @return
	 */
	public boolean isSound() {
		// Sound counts as on unless the saved value is exactly OFF, so an unset key (null) reads
		// as on.
		return !CommAppConstants.OFF.equals(getInstance().getProperty(CommAppConstants.VOICE_SETTING));
	}
	/**
	 * 设置是否有语音信息
	 * @param isSound
	 */
	public void setSound(boolean isSound) {
		if(isSound) {
			getInstance().setProperty(CommAppConstants.VOICE_SETTING, CommAppConstants.ON);
		} else {
			getInstance().setProperty(CommAppConstants.VOICE_SETTING, CommAppConstants.OFF);
		}
	}
	
	/** 
	 * 判断是否第一次登录 
	 * @param code 登录指示码
	 * @return true 已经登录过
	 */
	public boolean isInstalled(String code) {
		// True only if the saved value under the caller's key is exactly INSTALLED. Different
		// codes give independent flags.
		return CommAppConstants.INSTALLED.equals(getInstance().getProperty(code));
	}
	
	/** 
	 * 设置是否第一次登录 
	 * @param code 登录指示码
	 * @param isInstalled true 已经登录过
	 */
	public void setInstalled(String code, boolean isInstalled) {
		if(isInstalled) {
			getInstance().setProperty(code, CommAppConstants.INSTALLED);
		} else {
			// Removes the key instead of writing another value; an absent key reads as false in
			// isInstalled.
			getInstance().removeProperty(code);
		}
	}
	
	/**
	 * 设置存储密码标志
	 * @param isStore
	 */
	public void setStorePassword(boolean isStore) {
		if(isStore) {
			getInstance().setProperty(CommAppConstants.STORE_PASSWORD, CommAppConstants.ON);
		} else {
			// Turning storage off also deletes the saved user name and password, so getUsername
			// and getPassword return whatever the property store gives for a missing key.
			getInstance().setProperty(CommAppConstants.STORE_PASSWORD, CommAppConstants.OFF);
			getInstance().removeProperty(CommAppConstants.STORE_USER_USERNAME);
			getInstance().removeProperty(CommAppConstants.STORE_USER_PASSWORD);
		}
	}
	
	/**
	 * 判断是否存储密码
	 * @return true 存储
	 */
	public boolean isStorePassword() {
		// An unset key reads as false here, the opposite of isSound's default.
		return CommAppConstants.ON.equals(getInstance().getProperty(CommAppConstants.STORE_PASSWORD));
	}
	
	/**
	 * 设置用户名
	 * @param username
	 */
	public void setUsername(String username) {
		getInstance().setProperty(CommAppConstants.STORE_USER_USERNAME, username);
	}
	
	/**
	 * 取得用户名
	 * @return
	 */
	public String getUsername() {
		return getInstance().getProperty(CommAppConstants.STORE_USER_USERNAME);
	}
	
	/**
	 * 设置密码
	 * @param password
	 */
	public void setPassword(String password) {
		getInstance().setProperty(CommAppConstants.STORE_USER_PASSWORD, password);
	}
	
	/**
	 * 取得密码
	 * @return
	 */
	public String getPassword() {
		return getInstance().getProperty(CommAppConstants.STORE_USER_PASSWORD);
	}
	
	/**
	 * 设置学号
	 * @param sno
	 */
	public void setSno(String sno) {
		getInstance().setProperty(CommAppConstants.STORE_USER_SNO, sno);
	}
	
	/**
	 * 取得学号
	 * @return
	 */
	public String getSno() {
		return getInstance().getProperty(CommAppConstants.STORE_USER_SNO);
	}
	
	/**
	 * 获得快照
	 */
	public static Bitmap getBitmapFromView(View view) { 
    	// Destroys the old cache first so the bitmap shows the view's current content.
    	view.destroyDrawingCache(); 
    	// UNSPECIFIED in both directions lets the view take its full desired size, which layout
    	// then applies at origin 0,0.
    	view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
    			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
    	view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight()); 
    	view.setDrawingCacheEnabled(true); 
    	// The bitmap comes from the view's own drawing cache, so a later destroyDrawingCache on
    	// the view invalidates it; copy it if it must outlive that cache.
    	Bitmap bitmap = view.getDrawingCache(true); 
    	return bitmap; 
    }
	
	
}
