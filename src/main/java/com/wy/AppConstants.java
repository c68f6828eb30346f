package com.wy;

/**
 * 框架常量，应用常量类继承此类
 */
public class AppConstants {

	/** 错误日志目录（外部存储下） */
	public static final String WY_LOG_PATH = "/xybus/Log/";
}
