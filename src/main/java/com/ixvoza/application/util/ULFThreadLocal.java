/*
 * Keeps a string map for each thread, keyed by ULFKeys names or by raw strings; reading a missing
 * key returns "". Because the ThreadLocal is inheritable, a child thread started later gets the
 * parent's map object itself, so writes from either thread are visible to both.
 */
package com.ixvoza.application.util;

import com.ixvoza.application.logging.ULFKeys;

import java.util.HashMap;
import java.util.Map;

public class ULFThreadLocal {
    private static ThreadLocal<Map<String, String>> threadLocal = new InheritableThreadLocal<Map<String, String>>() {
        @Override
        protected Map<String, String> initialValue() {
            return new HashMap<String, String>();
        }
    };

    /**
     * Removes the map; the next access on this thread creates a new empty one. Without this, a
     * pooled thread keeps the values from its last task.
     */
    public static void clean() {
        threadLocal.remove();
    }

    public static void setValue(ULFKeys key, String value) {
        setValue(key.name(), value);
    }

    public static void setValue(String key, String value) {
        threadLocal.get().put(key, value);
    }

    public static String getValue(ULFKeys key) {
        return getValue(key.name());
    }

    public static String getValue(String key) {
        String value = threadLocal.get().get(key);

        return value != null ? value : "";
    }
}
