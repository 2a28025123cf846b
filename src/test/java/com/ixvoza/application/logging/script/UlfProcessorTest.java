/*
 * Runs UlfProcessor on small ULF logs and compares both CSV files it writes line by line. The
 * config file chooses the filters, the output columns, the field used for the aggregate columns
 * and the fields used for the aggregate rows. The first test uses fixture files. The second builds
 * its own log and config to pin down how missing values and differences in case only are handled.
 * The last test feeds empty standard input to the interactive main so that the prompt has to end.
 */
package com.ixvoza.application.logging.script;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UlfProcessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void filtersLinesAndCountsPerX() throws Exception {
		File out = tmp.newFile("out.csv");
		File aggregated = tmp.newFile("aggregated.csv");
		// The constructor does all the work: it reads the log and the config and writes both
		// output files before returning.
		new UlfProcessor("resources/test/test-ulf-log.txt", "resources/test/test-ulf-config.json", out.getPath(),
				aggregated.getPath());

		// the response-out line is dropped by the logpoint filter; the user agent becomes its OS
		assertEquals(Arrays.asList("\"transaction-id\",\"country-code\",\"channel\",\"request-in-header-user-agent\"",
				"\"6f1c2a10-0001\",\"de\",\"web\",\"Windows 7\"", "\"6f1c2a10-0002\",\"de\",\"app\",\"iOS 7\"",
				"\"6f1c2a10-0003\",\"it\",\"web\",\"Windows 7\"", "\"6f1c2a10-0004\",\"it\",\"web\",\"Android 4.4 KitKat\"",
				"\"6f1c2a10-0005\",\"de\",\"web\",\"Windows 7\""), Files.readAllLines(out.toPath()));
		// In the aggregate table the X values form the header after an empty corner cell, and each
		// row counts one Y value per X value; for example Windows 7 appears once for it and twice
		// for de.
		assertEquals(Arrays.asList("\"\",\"it\",\"de\"", "\"Android 4.4 KitKat\",\"1\",\"0\"", "\"iOS 7\",\"0\",\"1\"",
				"\"Windows 7\",\"1\",\"2\""), Files.readAllLines(aggregated.toPath()));
	}

	@Test
	public void missingUserAgentAndCaseOnlyDifferencesKeepTheirOwnCounts() throws Exception {
		File log = tmp.newFile("log.txt");
		Files.write(log.toPath(), Arrays.asList("{\"country-code\":\"de\",\"channel\":\"web\"}",
				"{\"country-code\":\"de\",\"channel\":\"Web\"}", "{\"country-code\":\"it\",\"channel\":\"web\"}"));
		File config = tmp.newFile("config.json");
		Files.write(config.toPath(), Arrays.asList("{\"filters\":[],\"fieldsToOutput\":[\"country-code\",\"channel\","
				+ "\"request-in-header-user-agent\"],\"fieldToAggregateX\":\"country-code\",\"fieldsToAggregateY\":[\"channel\"]}"));
		File out = tmp.newFile("out.csv");
		File aggregated = tmp.newFile("aggregated.csv");
		new UlfProcessor(log.getPath(), config.getPath(), out.getPath(), aggregated.getPath());

		// A log line without a user agent still gets that column, written as an empty quoted
		// field.
		assertEquals("\"de\",\"web\",\"\"", Files.readAllLines(out.toPath()).get(0));
		// Web and web get separate rows, so grouping is case-sensitive.
		assertEquals(Arrays.asList("\"\",\"de\",\"it\"", "\"Web\",\"1\",\"0\"", "\"web\",\"1\",\"1\""),
				Files.readAllLines(aggregated.toPath()));
	}

	/**
	 * The timeout makes the test fail, rather than hang, if the prompt keeps waiting at end of
	 * input.
	 */
	@Test(timeout = 10000)
	public void endOfInputStopsThePrompt() throws Exception {
		InputStream in = System.in;
		// Empty input makes the prompt's first read hit end of input at once.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		try {
			UlfProcessor.main(new String[] { "ulf-processor.sh" });
		} finally {
			System.setIn(in);
		}
	}
}
