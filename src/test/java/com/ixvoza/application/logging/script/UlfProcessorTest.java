package com.ixvoza.application.logging.script;

import static org.junit.Assert.assertEquals;

import java.io.File;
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
		new UlfProcessor("resources/test/test-ulf-log.txt", "resources/test/test-ulf-config.json", out.getPath(),
				aggregated.getPath());

		// the response-out line is dropped by the logpoint filter; the user agent becomes its OS
		assertEquals(Arrays.asList("\"transaction-id\",\"country-code\",\"channel\",\"request-in-header-user-agent\"",
				"\"6f1c2a10-0001\",\"de\",\"web\",\"Windows 7\"", "\"6f1c2a10-0002\",\"de\",\"app\",\"iOS 7\"",
				"\"6f1c2a10-0003\",\"it\",\"web\",\"Windows 7\"", "\"6f1c2a10-0004\",\"it\",\"web\",\"Android 4.4 KitKat\"",
				"\"6f1c2a10-0005\",\"de\",\"web\",\"Windows 7\""), Files.readAllLines(out.toPath()));
		assertEquals(Arrays.asList("\"\",\"it\",\"de\"", "\"Android 4.4 KitKat\",\"1\",\"0\"", "\"iOS 7\",\"0\",\"1\"",
				"\"Windows 7\",\"1\",\"2\""), Files.readAllLines(aggregated.toPath()));
	}
}
