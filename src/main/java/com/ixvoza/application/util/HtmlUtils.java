package com.ixvoza.application.util;

import org.apache.commons.lang.StringUtils;

public class HtmlUtils {
    public static String escapeForAttribute(String value) {
        // Only double quotes are replaced, e.g. a"b becomes a&#34;b.
        return StringUtils.replace(value, "\"", "&#34;");
    }
}
