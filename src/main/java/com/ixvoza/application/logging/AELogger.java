/*
 * Writes one colon-separated record per call through a log4j logger, at fatal, error or warn
 * level. Each record holds a timestamp in the AELogger date pattern, then error code, the AELog
 * severity word, application, class name, method and message. The ServiceException overloads read
 * these fields from the exception, while the string overload of error takes them directly.
 */
package com.ixvoza.application.logging;

import com.ixvoza.application.errors.ServiceException;
import com.ixvoza.application.util.DatePatternEnum;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class AELogger {
	private static final Logger logger = Logger.getLogger(AELogger.class);
	
	public static void fatal(ServiceException se){
		// A new formatter on each call, because SimpleDateFormat is not thread-safe and these
		// methods are static, so no instance is shared between callers.
		SimpleDateFormat sdf = new SimpleDateFormat(DatePatternEnum.AELogger.getPattern());
		logger.fatal(sdf.format(new Date())+":"+se.getErrorCode()+":"+AELog.FATAL.getSeverity()+":"+se.getApplication()+":"
				+se.getFQN()+":"+se.getMethod()+":"+se.getErrorMessage());
	}
	
	public static void error(ServiceException se){
	
		SimpleDateFormat sdf = new SimpleDateFormat(DatePatternEnum.AELogger.getPattern());
		logger.error(sdf.format(new Date())+":"+se.getErrorCode()+":"+AELog.ERROR.getSeverity()+":"+se.getApplication()+":"
				+se.getFQN()+":"+se.getMethod()+":"+se.getErrorMessage());
	}
	
	/**
	 * Same field order as the ServiceException overload, for callers that hold the values without
	 * an exception.
	 */
	public static void error (String errorCode, String application, String fqn, String method, String errorMessage){
		SimpleDateFormat sdf = new SimpleDateFormat(DatePatternEnum.AELogger.getPattern());
		logger.error(sdf.format(new Date())+":"+errorCode+":"+AELog.ERROR.getSeverity()+":"+application+":"
				+fqn+":"+method+":"+errorMessage);
	}
	
	public static void warning (ServiceException se){
		SimpleDateFormat sdf = new SimpleDateFormat(DatePatternEnum.AELogger.getPattern());
		logger.warn(sdf.format(new Date())+":"+se.getErrorCode()+":"+AELog.WARN.getSeverity()+":"+se.getApplication()+":"
				+se.getFQN()+":"+se.getMethod()+":"+se.getErrorMessage());
	}
}
