/*
 * Builds a display version string from system properties that are read once when the class loads.
 */
package com.ixvoza.application.util;

import org.apache.commons.lang.StringUtils;

public class ManifestUtils {
    public static String MANIFEST_NAME = System.getProperty("manifest_name");
    public static String MANIFEST_TYPE = System.getProperty("manifest_type");
    public static String MANIFEST_DATE = System.getProperty("build_date_time");

    public static String getVersionString(String manifestPrefix) {
        if (StringUtils.equals("frozen", ManifestUtils.MANIFEST_TYPE)) {
            // For type "frozen", name "app_1.2" and prefix "app": the prefix becomes "app_" and
            // the result is "1.2". Other types give "dev (date)", or "dev" when no date is set.
            if ((manifestPrefix != null) && !manifestPrefix.endsWith("_")) {
                manifestPrefix += "_";
            }
            return StringUtils.removeStartIgnoreCase(ManifestUtils.MANIFEST_NAME, manifestPrefix);
        }
        else {
            if (ManifestUtils.MANIFEST_DATE != null) {
                return "dev (" + ManifestUtils.MANIFEST_DATE + ")";
            }
            else {
                return "dev";
            }
        }
    }
}
