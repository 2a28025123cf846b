/*
 * Searches a throwable's cause chain for a given type, and reads the class and method names from a
 * throwable's top stack frame.
 */
package com.ixvoza.application.util;

public class ThrowableUtils {
    public static <Th extends Throwable> Th getThrowableIfCausedBy(Throwable original, Class<Th> throwableClass) {
        Throwable th = original;

        int counter = 0;
        do {
            if (throwableClass.isAssignableFrom(th.getClass())) {
                return (Th) th;
            }
            th = th.getCause();
            counter++;

        } while (th != null && counter < 10);

        return null;
    }

    public static boolean isThrowableCausedBy(Exception original, Class<? extends Throwable> throwableClass) {
        return null != getThrowableIfCausedBy(original, throwableClass);
    }

    public static ObjectAndMethod getCallingObjectAndMethod(Throwable throwable) {
    	String object = "unknown";
    	String method = "unknown";
    	if (throwable != null) {
    		StackTraceElement[] stackTrace = throwable.getStackTrace();
    		// A null throwable or an empty stack trace leaves both names as "unknown".
    		if (stackTrace.length > 0) {
	    		object  = stackTrace[0].getClassName();
	    		method = stackTrace[0].getMethodName();
    		}
    	}
		return new ObjectAndMethod(object, method);
    }
}
