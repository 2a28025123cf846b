/*
 * Checks how MsisdnUtils maps number prefixes to countries and converts mobile numbers between
 * their real and display forms for a locale. It also checks that a prefix set through CommonConfig
 * extends the built-in table, and that fixed-line or malformed numbers throw
 * InvalidMsisdnException.
 */
package com.ixvoza.application.msisdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvoza.application.errors.InvalidMsisdnException;
import com.ixvoza.application.util.CommonConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.junit.Test;

public class MsisdnUtilsTest {

	@Test
	public void countryAndPrefixFromDataAndOverride() {
		assertEquals("DE", MsisdnUtils.msisdnToCountry("491701234567"));
		assertEquals("PT", MsisdnUtils.msisdnToCountry("351912345678"));
		// A prefix that no country matches gives an empty string, not an exception.
		assertEquals("", MsisdnUtils.msisdnToCountry("999"));
		assertEquals("353", MsisdnUtils.countryToPrefix("ie"));
		assertEquals(new HashSet<String>(Arrays.asList("de", "gb", "it", "es", "nl", "pt", "ie", "gr")), MsisdnUtils.getOpcos());

		// An opco.phone.prefix.<country> property adds a country; the finally removes it so that
		// other tests see only the built-in set.
		CommonConfig.setProperty("opco.phone.prefix.fr", "33");
		try {
			assertEquals("FR", MsisdnUtils.msisdnToCountry("33612345678"));
			// The country is accepted in upper case as well as in lower case.
			assertEquals("33", MsisdnUtils.countryToPrefix("FR"));
		} finally {
			CommonConfig.getPropertiesList().remove("opco.phone.prefix.fr");
		}
	}

	@Test
	public void mobileNumberForms() {
		// The real form has the country code and no leading zero or spaces; the display form is
		// the spaced national form.
		assertEquals("491701234567", MsisdnUtils.getRealMsisdn("0170 1234567", Locale.GERMANY));
		assertEquals("0170 1234567", MsisdnUtils.getDisplayMsisdn("+491701234567", Locale.GERMANY));
		assertTrue(MsisdnUtils.isValidMobileNumber(MsisdnUtils.sampleMobileNumberForRegion(Locale.GERMANY), Locale.GERMANY));
	}

	@Test(expected = InvalidMsisdnException.class)
	public void fixedLineIsNotMobile() {
		// A valid German fixed-line number is still rejected because only mobile numbers are
		// accepted.
		MsisdnUtils.getRealMsisdn("030 12345678", Locale.GERMANY);
	}

	@Test(expected = InvalidMsisdnException.class)
	public void malformedNumber() {
		MsisdnUtils.getDisplayMsisdn("abc", Locale.GERMANY);
	}
}
