/*
 * Round-trips central configuration parameters between the XML default-data format and a
 * properties file through the command-line entry point. Its arguments are the input path, the
 * target format and the output path. The second conversion reads what the first wrote, so
 * description, environment, application and startup must all survive, and the result is checked
 * field by field. A duplicated name must stop the run before any output exists.
 */
package com.ixvoza.application.util.centralconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CCReadWritePropertiesTest {

	/**
	 * The four placeholders are name, value, description and startup flag, with 1 meaning startup
	 * and 0 not. Environment and application name are fixed.
	 */
	static final String PARAMETER = "<parameter><name>%s</name><value>%s</value><description>%s</description>"
			+ "<environment>LIVE</environment><startup>%s</startup><appname>portal</appname></parameter>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File xml(String... parameters) throws Exception {
		// nanoTime keeps the names apart, since TemporaryFolder.newFile fails on a name that
		// already exists.
		File file = tmp.newFile("in" + System.nanoTime() + ".xml");
		Files.write(file.toPath(), ("<default-data>" + String.join("", parameters) + "</default-data>").getBytes("UTF-8"));
		return file;
	}

	@Test
	public void xmlToPropertiesAndBackKeepsFields() throws Exception {
		// The third value has leading spaces, backslashes and a newline, and properties escaping
		// must keep all of them through both conversions.
		File in = xml(String.format(PARAMETER, "smtp.host", "mail.example.com", "SMTP host", "1"),
				String.format(PARAMETER, "smtp.port", "25", "SMTP port", "0"),
				String.format(PARAMETER, "mail.dir", "  C:\\mail\\new\nsecond line", "Mail folder", "0"));
		String prop = tmp.getRoot() + "/out.properties";
		String back = tmp.getRoot() + "/back.xml";

		CCReadWriteProperties.main(new String[] { in.getPath(), "prop", prop });
		CCReadWriteProperties.main(new String[] { prop, "xml", back });

		Map<String, CCProperty> read = CCUtils.getAndValidatePropertiesFromFile(back);
		// Key order follows the order of the XML input.
		assertEquals("[smtp.host, smtp.port, mail.dir]", read.keySet().toString());
		CCProperty host = read.get("smtp.host");
		assertEquals("mail.example.com", host.getValue());
		assertEquals("SMTP host", host.getDescription());
		assertEquals("LIVE", host.getEnvironment());
		assertEquals("portal", host.getAppName());
		assertTrue(host.isStartup());
		assertFalse(read.get("smtp.port").isStartup());
		assertEquals("  C:\\mail\\new\nsecond line", read.get("mail.dir").getValue());
	}

	@Test
	public void duplicatedNameIsRejected() throws Exception {
		// Both entries are named a and differ only in value.
		File in = xml(String.format(PARAMETER, "a", "1", "", "0"), String.format(PARAMETER, "a", "2", "", "0"));
		String out = tmp.getRoot() + "/out.properties";
		try {
			CCReadWriteProperties.main(new String[] { in.getPath(), "prop", out });
			fail();
		} catch (RuntimeException e) {
			assertEquals("Duplicated entries found. Process stopped.", e.getMessage());
		}
		// Duplicates are caught before writing, so no partial output is left behind.
		assertFalse(new File(out).exists());
	}
}
