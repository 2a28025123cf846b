/*
 * Reflection helpers. One tests whether a method is a single-argument "set..." method whose
 * parameter type is assignable to a given type. The other reads a declared field, private
 * included, from a target object.
 */
package com.ixvoza.application.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;

public class ReflectUtils {
	public static boolean isSetterOfType(Method method, Class<?> argumentType) {
		if (!StringUtils.startsWith(method.getName(), "set")) {
			return false;
		}
		
		if (method.getParameterTypes().length != 1) {
			return false;
		}
		
		Class<?> argClass = method.getParameterTypes()[0];
		// Checks the parameter's type against the given type: with argumentType Number,
		// setX(Integer) passes and setX(Object) fails.
		if (argumentType.isAssignableFrom(argClass)) {
			return true;
		}
		
		return false;
	}
	
	public static <T> T getFieldValue(Object target, Class<?> targetClass, String fieldName) throws SecurityException,
            NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        // getDeclaredField searches only targetClass, not its superclasses, so the caller names
        // the declaring class.
        Field field = targetClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(target);
    }
}
