/*
 * Resolves phone numbers to country codes and operator ids, and checks and formats mobile numbers.
 * A static initializer reads a CSV classpath resource once into two maps keyed by number prefix
 * and records the longest prefix. msisdnToCountry checks configured prefix properties first and
 * then falls back to the CSV prefixes; countryToPrefix does the reverse lookup, and getOpcos
 * collects countries by probing numbers through msisdnToCountry. The parsing methods use
 * libphonenumber with the locale's country as the default region, and they accept only numbers
 * that are valid for that region and typed as mobile or fixed-line-or-mobile.
 */
package com.ixvoza.application.msisdn;

import au.com.bytecode.opencsv.CSVReader;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.ixvoza.application.errors.InvalidMsisdnException;
import com.ixvoza.application.util.CommonConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class MsisdnUtils {
    private static final Logger log = Logger.getLogger(MsisdnUtils.class);
    private static final String CSV_RESOURCE_PATH = "opcos.csv";

    /**
     * Both maps are keyed by column 0 of each CSV row and are filled only during class
     * initialization; this map's value is column 3 followed by column 4.
     */
    private static final Map<String, String> msisdnToOpcoIdMap = new HashMap<>();
    private static final Map<String, String> msisdnToCountryMap = new HashMap<>();
    /**
     * Bounds the search in getValueMatchingPrefix; if no row qualifies it stays 0 and every CSV
     * lookup returns "".
     */
    private static int maxPrefixLength = 0;

    static {
        CSVReader reader = null;

        try {
            // Looked up first relative to this class's package, then by the absolute package path.
            InputStream inputStream = MsisdnUtils.class.getResourceAsStream(CSV_RESOURCE_PATH);
            if (inputStream == null) {
                inputStream = MsisdnUtils.class.getResourceAsStream("/com/ixvoza/application/msisdn/" + CSV_RESOURCE_PATH);
            }
            Reader inputStreamReader =  new InputStreamReader(inputStream);
            reader = new CSVReader(inputStreamReader);

            String [] line;
            while ((line = reader.readNext()) != null) {
                // Rows with fewer than five columns, and rows whose first column starts with "#",
                // are skipped; a later row with the same prefix overwrites the earlier one in both
                // maps.
                if (line.length > 4 && !StringUtils.startsWith(line[0], "#")) {
                    String country = line[1];
                    String msisdnPrefix = line[0];
                    // Example: a row whose column 3 is "AB" and column 4 is "01" yields "AB01".
                    String opcoId = line[3] + line[4];
                    msisdnToCountryMap.put(msisdnPrefix, country);
                    msisdnToOpcoIdMap.put(msisdnPrefix, opcoId);
                    maxPrefixLength = Math.max(maxPrefixLength, msisdnPrefix.length());
                }
            }
        } catch (IOException e) {
            // Throwing from a static initializer fails class initialization, so the first use of
            // the class throws ExceptionInInitializerError.
            throw new RuntimeException("Unable to read OpCo CSV file from classpath resource: " + CSV_RESOURCE_PATH, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    log.error("Unable to close the input stream for the file '" + CSV_RESOURCE_PATH + "'");
                }
            }
        }
    }

    /**
     * A config entry wins if its key starts with the prefix key and its value is a prefix of
     * msisdn; the country is that key with the prefix key and dot removed, upper-cased (a value
     * "44" under key prefix + ".gb" makes "447..." give "GB"). HashMap order decides between
     * several matches.
     */
    public static String msisdnToCountry(String msisdn) {
        HashMap<String, String> propertiesList = CommonConfig.getPropertiesList();
        for(String name : propertiesList.keySet()) {
            String value = propertiesList.get(name);
            if(StringUtils.startsWithIgnoreCase(name, CommonConfig.KEY_MSISDN_UTIL_OPCO_PHONE_PREFIX) && StringUtils.startsWith(msisdn, value)) {
                return StringUtils.upperCase(StringUtils.removeStart(name, CommonConfig.KEY_MSISDN_UTIL_OPCO_PHONE_PREFIX + "."));
            }
        }
        // Gives "" when no CSV prefix matches either.
        return getValueMatchingPrefix(msisdn, msisdnToCountryMap);
    }

    /**
     * Returns the non-blank configured prefix for the lower-cased country, else the first CSV
     * prefix whose country matches ignoring case (HashMap order chooses among several), else null;
     * a null country throws NullPointerException.
     */
    public static String countryToPrefix(String country) {
        String opcoPhonePrefix = CommonConfig.getOptionalProperty(CommonConfig.KEY_MSISDN_UTIL_OPCO_PHONE_PREFIX + "." + country.toLowerCase());
        if(StringUtils.isNotBlank(opcoPhonePrefix)) {
            return opcoPhonePrefix;
        }
        for(String prefix : msisdnToCountryMap.keySet()) {
            String prefixCountry = msisdnToCountryMap.get(prefix);
            if(prefixCountry.equalsIgnoreCase(country)) {
                return prefix;
            }
        }
        return null;
    }

    /**
     * Tries prefixes of length 1 up to maxPrefixLength and returns the shortest one present, so a
     * shorter prefix beats a longer one; for "447700" with "4" absent and "44" present, it returns
     * the "44" value at i = 2. key must not be null.
     */
    private static String getValueMatchingPrefix(String key, Map<String, String> map) {
        for (int i = 1; i <= maxPrefixLength; i++) {
            if (i > key.length()) {
                break;
            }
            final String prefix = key.substring(0, i);
            final String value = map.get(prefix);
            if (value != null) {
                return value;
            }
        }
        return "";
    }

    /**
     * Input in national format is accepted because the locale's country is the default region; the
     * result is E.164 with the leading "+" removed.
     */
    public static String getRealMsisdn(String msisdn,  Locale locale) throws InvalidMsisdnException {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String formatted = null;
        try {
            PhoneNumber pn = phoneNumberUtil.parse(msisdn, locale.getCountry());
            if (isValidMobileNumber(pn, locale)) {
                formatted = phoneNumberUtil.format(pn, PhoneNumberFormat.E164);
            } else {
                throw new InvalidMsisdnException(msisdn + " is not a valid mobile number for " + locale.getDisplayCountry());
            }
        } catch (NumberParseException e) {
            throw new InvalidMsisdnException("couldn't parse " + msisdn + " as a phone number for " + locale.getDisplayCountry(), e);
        }
        // formatted is non-null here because every other path throws.
        return formatted.substring(1);
    }

    /**
     * Same validation as getRealMsisdn, but the result is in national format.
     */
    public static String getDisplayMsisdn(String msisdn, Locale locale) throws InvalidMsisdnException {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber pn = phoneNumberUtil.parse(msisdn, locale.getCountry());
            if (isValidMobileNumber(pn, locale)) {
                return phoneNumberUtil.format(pn, PhoneNumberFormat.NATIONAL);
            } else {
                throw new InvalidMsisdnException(msisdn + " is not a valid mobile number for " + locale.getDisplayCountry());
            }
        } catch (NumberParseException e) {
            throw new InvalidMsisdnException("couldn't parse " + msisdn + " as a phone number for " + locale.getDisplayCountry(), e);
        }
    }

    private static boolean isValidMobileNumber(PhoneNumber pn, Locale locale) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        boolean isValidNumberForRegion = phoneNumberUtil.isValidNumberForRegion(pn, locale.getCountry());
        // FIXED_LINE_OR_MOBILE is accepted because some regions' metadata cannot tell the two
        // types apart.
        boolean couldBeMobile = phoneNumberUtil.getNumberType(pn).equals(PhoneNumberType.FIXED_LINE_OR_MOBILE) || phoneNumberUtil.getNumberType(pn).equals(PhoneNumberType.MOBILE);
        return isValidNumberForRegion && couldBeMobile;
    }

    /**
     * Any exception from parsing or checking yields false instead of propagating.
     */
    public static boolean isValidMobileNumber(String msisdn, Locale locale) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber pn = phoneNumberUtil.parse(msisdn, locale.getCountry());
            if (isValidMobileNumber(pn, locale)) {
                return true;
            }
        } catch (Exception e) {
            // no action required
        }
        return false;
    }

    public static String sampleMobileNumberForRegion(Locale locale) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        // Takes libphonenumber's example mobile number for the locale's country.
        PhoneNumber pn = phoneNumberUtil.getExampleNumberForType(locale.getCountry(), PhoneNumberType.MOBILE);
        return phoneNumberUtil.format(pn, PhoneNumberFormat.NATIONAL);
    }

    /**
     * Probes the strings "0" to "999", so a country is found only when one of its config or CSV
     * prefixes is a prefix of one of those strings; results are lower-cased and duplicates
     * collapse in the set.
     */
    public static Set<String> getOpcos() {
        Set<String> opcos = new HashSet<>();
        for (int i=0; i<1000; i++) {
            String opco = msisdnToCountry(String.valueOf(i));
            if (StringUtils.isNotBlank(opco)) {
                opcos.add(opco.toLowerCase());
            }
        }
        return opcos;
    }
}
