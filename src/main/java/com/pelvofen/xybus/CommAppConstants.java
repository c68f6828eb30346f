/*
 * Collects the app's shared values: the API base URL and relative endpoint paths, int codes for
 * messages and request types, preference key names, server return codes and storage directories.
 * The static initializer runs once, when the class is first used. It reads three directory paths
 * from the app's manifest meta-data and uses each one that is set in place of its default; each
 * missing one shows an error toast and keeps the default. For that reason AppContext.getContext()
 * must already return a live context before any member here is first touched.
 */
package com.pelvofen.xybus;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelvofen.xybus.common.util.StringUtils;
import com.pelvofen.xybus.entity.AppVersion;
import com.wy.AppConstants;
import com.wy.AppContext;
import com.wy.widget.AppToast;

/**
 * Extends AppConstants, so constants declared there can also be reached through this class.
 */
public class CommAppConstants extends AppConstants {
    
	/**
	 * Plain int codes; 1001, 1002 and 888 do not overlap the 2001–2004 or 4000–4015 codes further
	 * down.
	 */
	public static final int MAP_SUCCESS = 1001;
	public static final int GET_ORDERLIST = 888;
	public static final int FAILED = 1002;
	
	/** 访问api路径后缀 */
    public static final String REQUEST_PATH = "/m/api/";
    /** 访问api路径主机域名+端口 */
    public static final String HOST = "bus-api.example/xybus-ws";
    /** http://前缀 */
    public static final String HTTP = "http://";
    /** 访问api路径 */
    public static final String URL_API_HOST = HTTP + HOST + REQUEST_PATH;
    /** http分隔符 */
    public static final String URL_SPLITTER = "/";
    
    public static final String CUSTOMER_SERVICE_TEL="13800000000";
	/**
	 * WY_MAIN_PATH_DIR and the three directories below are not final, so the static block can
	 * replace them. The derived defaults are built once, when the class loads, so changing
	 * WY_MAIN_PATH_DIR later does not change them.
	 */
	public static String WY_MAIN_PATH_DIR = "/xybus";
	/** 音频文件目录 */
	public static String WY_VOICE_PATH_DIR = WY_MAIN_PATH_DIR + "/VOICE/";
	/** 头像文件目录 */
    public static String WY_PORTRAIT_DIR = WY_MAIN_PATH_DIR + "/PORTRAIT/";
    /** 图片文件目录 */
    public static String WY_IMAGE_DIR = WY_MAIN_PATH_DIR + "/IMAGE/";
    /** 闪屏图片 */
    public static String WY_FILE_SHANPING = "shanping.png";
	static {
			try {
				// The GET_META_DATA flag is needed, or Android leaves appInfo.metaData unfilled;
				// the app looks up its own package name.
				ApplicationInfo appInfo = AppContext.getContext().getPackageManager()
						.getApplicationInfo(AppContext.getContext().getPackageName(), PackageManager.GET_META_DATA);
				// getString gives null for a key that is not in the manifest, and the isNotBlank
				// check below treats that as unset.
				String voicePath = appInfo.metaData.getString("wy_voice_path_dir");
				String portraitPath = appInfo.metaData.getString("wy_portrait_dir");
				String imagePath = appInfo.metaData.getString("wy_image_dir");
				// The literal text "null" is rejected as well as blank text. For example,
				// voicePath "null" leaves WY_VOICE_PATH_DIR at WY_MAIN_PATH_DIR + "/VOICE/".
				if (StringUtils.isNotBlank(voicePath) && !"null".equals(voicePath)) {
					CommAppConstants.WY_VOICE_PATH_DIR = voicePath;
				} else {
					// Only a toast is shown; class loading carries on with the default directory.
					AppToast.makeText(AppContext.getContext(), "请在AndroidManifest.xml文件配置音频保存目录！", R.raw.error).show();
				}
				// Each of the three paths is checked on its own, so one missing entry does not
				// stop the others from being applied.
				if (StringUtils.isNotBlank(portraitPath) && !"null".equals(portraitPath)) {
					CommAppConstants.WY_PORTRAIT_DIR = portraitPath;
				} else {
					AppToast.makeText(AppContext.getContext(), "请在AndroidManifest.xml文件配置头像保存目录！", R.raw.error).show();
				}
				if (StringUtils.isNotBlank(imagePath) && !"null".equals(imagePath)) {
					CommAppConstants.WY_IMAGE_DIR = imagePath;
				} else {
					AppToast.makeText(AppContext.getContext(), "请在AndroidManifest.xml文件配置音频保存目录！", R.raw.error).show();
				}
				// Prints the paths in effect after any overrides to standard output, not to the
				// Android log.
				System.out.println("音频保存目录:" + CommAppConstants.WY_VOICE_PATH_DIR);
				System.out.println("头像保存目录:" + CommAppConstants.WY_PORTRAIT_DIR);
				System.out.println("图片保存目录:" + CommAppConstants.WY_IMAGE_DIR);
			} catch (PackageManager.NameNotFoundException e) {
			    // Reached only if the app's own package cannot be found, and then all three
			    // directories keep their defaults.
			    AppToast.makeText(AppContext.getContext(), "请在AndroidManifest.xml文件配置文件保存目录！", R.raw.error).show();
			}
	}
	/** 语音信息存储名 */
    public static String VOICE_SETTING = "APP_VOICE_SETTING";
    /** 语音信息-开 */
    public static final String ON = "ON";
    /** 语音信息-关 */
    public static final String OFF = "OFF";
 	/**
 	 * Action identifier strings whose values equal their constant names, so a logged value maps
 	 * straight back to its field.
 	 */
 	public static final String ACTION_REFLUSH_MSGLIST = "ACTION_REFLUSH_MSGLIST";
 	public static final String ACTION_SHOW_NEW_MSG="ACTION_SHOW_NEW_MSG";
 	
    public static final String ACTION_RECEIVERED_MSG = "ACTION_RECEIVERED_MSG";
    public static final String ACTION_GET_CLIENT_ID = "ACTION_GET_CLIENT_ID";
    
    /** 语音文件后缀 */
    public static final String VOICE_FILE_EXTENTION = ".amr";
    /** 用户名存储名 */
    public static final String STORE_USER_USERNAME = "STORE_USER_USERNAME";
    /** 密码存储名 */
    public static final String STORE_USER_PASSWORD = "STORE_USER_PASSWORD";
    
    /** 学号存储名 */
    public static final String STORE_USER_SNO = "STORE_USER_SNO";
    
    
    
    /** 是否存储密码 */
    public static final String STORE_PASSWORD = "APP_STORE_PASSWORD";
    
    /** 访问api路径 返回码 0 成功 */
	public static final String RETURN_CODE_0 = "0";
	/** 访问api路径 返回码 1 账户不存在或密码错误 */
	public static final String RETURN_CODE_1 = "1";
	/** 访问api路径 返回码 2 密码不对 */
	public static final String RETURN_CODE_2 = "2";
	/** 访问api路径 返回码 3 账户不存在 */
	public static final String RETURN_CODE_3 = "3";
	/** 访问api路径 返回码 4 账户已存在 */
	public static final String RETURN_CODE_4 = "4";
	/** 访问api路径 返回码 5 账户锁定 */
	public static final String RETURN_CODE_5 = "5";
	/** 访问api路径 返回码 999 网络异常 */
	public static final String RETURN_CODE_999 = "999";
	/** 访问api路径 返回码 998 其它异常 */
	public static final String RETURN_CODE_998 = "998";
	/** 安装记录 */
	public static final String INSTALLED = "INSTALLED";
	/**
	 * The device type is sent as the short code "Adr", not the full platform name.
	 */
	public static final String DEVICE_TYPE_ANDROID = "Adr"; // Android
	/**
	 * Holds the key name "CLIENT_ID", not an id value.
	 */
	public static final String CLIENTID = "CLIENT_ID";
	/**
	 * Consecutive codes 2001 to 2004; none of them equals another int code in this class.
	 */
	public static final int ACTION_RESERVATION = 2001;
	public static final int ACTION_RESERVATION_MANAGE = 2002;
	public static final int ACTION_MAP = 2003;
	public static final int ACTION_MAP_BUS = 2004;
	//登录
	public static final String LOGIN = "account/Login";
	//预约列表
	public static final String RESERVATIONMYLIST = "reserve/MyList";
	//添加预约
	public static final String RESERVATIONADD = "reserve/Add";
	//取消预约
	public static final String RESERVATIONCANCEL= "reserve/Cancel";
	//修改密码
	public static final String CHANGEPASSWORD = "account/ChangePassword";
	//修改信息
	public static final String CHANGEINFO = "account/Update";
	//获取个人信息
	public static final String GETINFO = "account/MyInfo";
	//获取线路列表
	public static final String BUSLIST = "bus/List";
	//获取线路详细
	public static final String BUSDETIAL = "bus/Detail";
	//获取消息列表
	public static final String NOTICELIST = "notice/List";
	//获取我的消息列表
	public static final String MESSAGELIST = "notice/MyList";
	//添加我的消息列表
	public static final String MESSAGEADD = "notice/Add";
	//删除我的消息
	public static final String MESSAGEDELETE = "notice/Delete";
	//获取字典
	public  static  final  String  DICTLIST = "dict/List";
	//添加反馈
	public  static  final  String  FEEDBACKADD = "feedback/Add";
	//获取反馈列表
	public  static  final  String  FEEDBACKLIST = "feedback/MyList";
	//获取反馈详细
	public  static  final  String  FEEDBACKDETAIL = "feedback/MyListDetail";
	//获取关于
	public  static  final  String  GETABOUT = "about/Get";
	//获取版本
	public  static  final  String  GETVERSION = "version/Get";
	//地理位置
	public  static  final  String  LISTBYLATING =  "loc/ListByLatLng";
	
	/**
	 * Counterpart of LISTBYLATING: a location lookup by name instead of by coordinates. Like the
	 * other paths it has no leading slash, because URL_API_HOST already ends with the slash of
	 * REQUEST_PATH.
	 */
	public  static  final  String  LISTBYNAME = "loc/ListByName";
	//上报错误
	public  static final  String  REPORTERROR = "error/Report";
	/**
	 * Consecutive request-type codes from 4000 to 4015. Most match an endpoint path above by name,
	 * for example TYPE_LOGIN with LOGIN; a new one would take 4016.
	 */
	public static final int TYPE_LOGIN = 4000;
	public static final int TYPE_RESERCATION_MYLIST = 4001;
	public static final int TYPE_RESERCATION_ADD = 4002;
	public static final int TYPE_RESERCATION_CANCEL = 4003;
	public static final int TYPE_CHANGE_INFO = 4004 ;
	public static final int TYPE_GET_USERINFO = 4005 ;
	public static final int TYPE_BUSLIST_ID= 4006 ;
	public static final int TYPE_BUSLIST_KEY= 4007 ;
	public static final int TYPE_MESSAGE_LIST= 4008 ;
	public static final int TYPE_MESSAGE_ADD= 4009 ;
	public static final int TYPE_MESSAGE_DELETE= 4010 ;
	public static final int TYPE_MESSGAE_ALTER= 4011 ;
	public static final int TYPE_DICT= 4012 ;
	public static final int TYPE_FEEDBACK_ADD= 4013 ;
	public static final int TYPE_FEEDBACK_DETAIL= 4014 ;
	public static final int TYPE_REPORT_ERRROR= 4015 ;
	
/**
 * A mutable, static, non-final AppVersion created when the class loads. It is shared across the
 * whole app, and any code can change it or replace it.
 */
public static AppVersion APPVERSION = new AppVersion();
    
    
	
}
