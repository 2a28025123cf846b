/*
 * Records caught exceptions in an error log and, when the AE log flag in CommonConfig is on, also
 * as one colon-joined line in the AE log. logException is the entry point: it looks for an
 * ErrorCodeException and logs its code, or else falls back to UNKNOWN_ERROR with the original
 * message. The private log method builds the AE line from a timestamp, the code, the ERROR level
 * name, the application, and the class and method that ThrowableUtils finds from the throwable.
 */
package com.ixvoza.application.logging;

import com.ixvoza.application.AppConstants;
import com.ixvoza.application.errors.AppErrorCode;
import com.ixvoza.application.errors.ErrorCodeException;
import com.ixvoza.application.errors.IErrorCode;
import com.ixvoza.application.util.CommonConfig;
import com.ixvoza.application.util.ObjectAndMethod;
import com.ixvoza.application.util.ThrowableUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AeLogUtil {
	
	// AE log
	private final static Logger aeLog = LoggerFactory.getLogger(AppConstants.AE_LOGGER_NAME);
	
	public static boolean isEnabled() {
		return CommonConfig.isProperty(CommonConfig.KEY_AELOG_ENABLE);
	}
	
	public static void logUnknownException(String application, Exception e) {
		// getRootCause returns null when e has no cause, so e itself then supplies the calling
		// class and method.
		Throwable rootCause = ExceptionUtils.getRootCause(e);
		if (rootCause == null) {
			rootCause = e;	// when no root cause => a root cause is the original exception
		}
		ObjectAndMethod callingDetails = ThrowableUtils.getCallingObjectAndMethod(rootCause);
		log(application, AppErrorCode.UNKNOWN_ERROR, e, callingDetails.object, callingDetails.method);
	}
	
	public  static void logErrorCodeException(String application, ErrorCodeException e) {
		ObjectAndMethod callingDetails = ThrowableUtils.getCallingObjectAndMethod(e);
		log(application, e.getCode(), e, callingDetails.object, callingDetails.method);
	}

	private static void log(String application, IErrorCode code, Exception e, String object, String method) {
		SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.LOG_FILE_DATE_FORMAT);
		String now = sdf.format(new Date());
		String level = Level.ERROR.toString();
		// The AE line carries only the code's description; the exception's message and stack trace
		// go only to the error log written by logException.
		String message = code.getDescription();
		String[] fields = new String[] {now, code.toString(), level, application, object, method, message};
		aeLog.error(StringUtils.join(fields, ":"));
	}
	
	/**
	 * Write an ERROR entry in the error log file and optionally an entry in the AE logfile for a caught exception.
	 */
	public static void logException(Exception original, String application) {
		Logger log = LoggerFactory.getLogger(AppConstants.ERROR_LOGGER_NAME);
		if (application == null)	application = "";
		// When ThrowableUtils returns an ErrorCodeException for original, its code is logged;
		// otherwise the entry uses UNKNOWN_ERROR plus original's message.
		ErrorCodeException ece = ThrowableUtils.getThrowableIfCausedBy(original, ErrorCodeException.class);
		if (ece != null) {
			IErrorCode code = ece.getCode();
			log.error(code.toString() + " :: " + code.getDescription(), ece);
			if (isEnabled())	logErrorCodeException(application, ece);
		} else {
			IErrorCode code = AppErrorCode.UNKNOWN_ERROR;
			log.error(code.toString() + " :: " + code.getDescription()
					+ " - " + original.getMessage(), original);
			if (isEnabled())	logUnknownException(application, original);
		}
	}	
}
