/*
 * Holds a class name and a method name as plain strings, as ThrowableUtils fills them from a stack
 * frame.
 */
package com.ixvoza.application.util;

public class ObjectAndMethod {

	public String object;
	public String method;
	
	public ObjectAndMethod(String object, String method) {
		super();
		this.object = object;
		this.method = method;
	}
}
