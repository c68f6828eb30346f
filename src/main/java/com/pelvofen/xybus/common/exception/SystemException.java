/*
 * Wraps a failure with a one-byte type and either a cause exception or a server return code, and
 * turns it into a user-facing toast. Every constructor is private, so other code gets instances
 * from the static factories. Constructors that take a cause print it and write it to a log
 * directory on external storage at once; makeToast later picks a string resource by type, or a
 * message by code for return-code errors.
 */
package com.pelvofen.xybus.common.exception;

import android.app.Activity;
import android.os.Environment;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.R;
import com.pelvofen.xybus.common.UIHelper;
import com.wy.exception.AppException;

import java.io.File;

/** 
 * 系统异常，按异常类型提示消息
 */
public   class  SystemException  extends AppException{
	
	/** 网络异常*/
	public final static  byte TYPE_NETWORK = 0x01;
	/** 数据解析异常*/
	public final static  byte TYPE_DATA = 0x02; 
	/** 其他异常*/
	public final static  byte TYPE_EXCEPTION = 0x03; 
	/** 数据返回异常*/
	public final static  byte TYPE_RETURNCODE = 0x04;
	/**
	 * Used by sdCardNotFound; makeToast shows the SD-card-not-found resource for it.
	 */
	public final static  byte TYPE_SDCARD_NOTFOUND = 0x05;
	private static final long serialVersionUID = 6806300854081234369L;
	
	/** 是否保存错误日志 */
	protected boolean isDebugInFile = true;
	
	/** 是否在控制台打印异常 */
	protected boolean isDebugInConsole = true;

	/** 异常标识类型 */
	private byte type;
	/** 异常详细 */
	private Exception excp;
	/** 返回的错误代码 */
	private String jsonCode;
	/**
	 * 无参数的构造方法
	 */
	private SystemException() {

	}

	/**
	 * 带两个参数的构造方法
	 * @param typein 异常类型
	 * @param excpin 异常信息
	 */
	private SystemException(byte typein, Exception excpin) {
		 type = typein;
		 this.excp = excpin;
		// The debug flags are field initializers, already true when this body runs, so any
		// non-null cause is printed and passed to saveErrorLog.
		if (isDebugInConsole && excp!=null) {
			excp.printStackTrace();
		}
		if (isDebugInFile && excp!=null) {
			saveErrorLog(excp);
		}
	}
	
	private  SystemException(byte typein, String jsonCode) {
		type = typein;
		this.jsonCode = jsonCode;
		// excp is not assigned in this constructor, so it is still null here and a return-code
		// exception is neither printed nor logged.
		if (isDebugInConsole && excp!=null) {
			excp.printStackTrace();
		}
		if (isDebugInFile && excp!=null) {
			saveErrorLog(excp);
		}
	}
	/**
	 * The byte type widens to int; the switch in makeToast compares it against the byte constants.
	 */
	public int getType(){
        return type;
    }
	/**
	 * 构建json数据异常
	 * @param exception 异常信息
	 */
	public static SystemException data(Exception exception) {
		return new SystemException(TYPE_DATA, exception);
	}
	
	/**
	 * 构建网络异常
	 */
	public static SystemException network(Exception exception) {
		return new SystemException(TYPE_NETWORK, exception);
	}
	
	/**
	 * 构建其他异常
	 * @param excpin 异常信息
	 */
	public static SystemException exc(Exception excpin) {
		return new SystemException(TYPE_EXCEPTION, excpin);
	}
	
	public static SystemException returnCode(String jsonCode){
		return new SystemException(TYPE_RETURNCODE, jsonCode);
	}
	
	public static SystemException sdCardNotFound(Exception e){
		return new SystemException(TYPE_SDCARD_NOTFOUND, e);
	}

	/**
	 * Only the return-code branch uses msg; other types show a string resource, and a type
	 * matching no case shows nothing.
	 */
	public void makeToast(Activity ctx) {
		String msg = "未知错误";
		switch (getType()) {
			case TYPE_NETWORK:
				UIHelper.ToastMessage(ctx, R.string.app_network_not_connected);
				break;
			case TYPE_DATA:
				UIHelper.ToastMessage(ctx, R.string.app_data_error);
				break;
			case TYPE_EXCEPTION:
				UIHelper.ToastMessage(ctx, R.string.app_exception);
				break;
			case TYPE_SDCARD_NOTFOUND:
				UIHelper.ToastMessage(ctx, R.string.app_sdcard_notfound);
				break;
			case TYPE_RETURNCODE:

				// Codes not listed keep the unknown-error message. A null code does too, because
				// each equals call starts from the constant.
				if (CommAppConstants.RETURN_CODE_0.equals(getJsonCode())) {
					msg = "网络连接异常，请检查网络！";
				} else if (CommAppConstants.RETURN_CODE_2.equals(getJsonCode())) {
					msg = "验证码无效";
				} else if (CommAppConstants.RETURN_CODE_3.equals(getJsonCode())) {
					msg = "账号被封";
				} else if (CommAppConstants.RETURN_CODE_4.equals(getJsonCode())) {
					msg = "账号未审核";
				} else if (CommAppConstants.RETURN_CODE_5.equals(getJsonCode())) {
					msg = "余额不足";
				} else if (CommAppConstants.RETURN_CODE_998.equals(getJsonCode())) {
					msg = "数据解析出错...";
				} else if (CommAppConstants.RETURN_CODE_999.equals(getJsonCode())) {
					msg = "系统繁忙，请稍候再试...";
				}
				// Example: a code equal to RETURN_CODE_5 shows the insufficient-balance text; an
				// unmatched code shows the unknown-error default.
				UIHelper.ToastMessage(ctx, msg);
				break;
		}
	}
	
	public String getJsonCode() {
		return jsonCode;
	}

	/** 将错误日志写入文件 */
	@Override
	public void saveErrorLog(Exception excp) {
		// 判断是否可用SD卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The log directory is the external storage root with WY_LOG_PATH appended; mkdirs
			// also creates missing parent folders.
			String savePath =new StringBuilder( Environment.getExternalStorageDirectory().getAbsolutePath()).append( CommAppConstants.WY_LOG_PATH).toString();
			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Writing is delegated to AppException with the built path; when storage is not
			// mounted nothing is saved.
			super.saveErrorLog(excp, savePath);
		}
	}
	

}
