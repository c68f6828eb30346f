/*
 * Installs a default uncaught-exception handler that writes each crash to a log file and then
 * passes the same thread and throwable on to the handler it replaced, so the usual crash handling
 * still follows.
 */
package com.wy.exception;

/**
 * 未捕获异常处理：保存崩溃日志后交给原处理器
 */
public class AppError implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;

	public void initUncaught() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		new AppException().saveErrorLog(ex instanceof Exception ? (Exception) ex : new Exception(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
