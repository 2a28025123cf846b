/*
 * Creates an empty, typed ArrayList so callers need not repeat the element type.
 */
package com.ixvoza.application.util;

import java.util.ArrayList;

public class Lists {

	public static <E> ArrayList<E> newArrayList() {
		return new ArrayList<E>();
	}
}
