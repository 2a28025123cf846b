package com.ixvoza.application.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompressUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File file(String name, String content) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void filesGoIntoTarGzAndComeBackInTheTempFolder() throws Exception {
		String a = "compress-test-a-" + System.nanoTime() + ".txt";
		String b = "compress-test-b-" + System.nanoTime() + ".txt";
		File archive = CompressUtils.compressToTarGzip(tmp.getRoot().getPath(),
				new File[] { file(a, "first"), file(b, "second") }, "bundle.tar.gz", false);
		assertEquals("bundle.tar.gz", archive.getName());

		assertEquals(Arrays.asList(a, b), CompressUtils.extractTarGzip(archive.getPath()));
		File extracted = new File(System.getProperty("java.io.tmpdir"), a);
		assertEquals("first", new String(Files.readAllBytes(extracted.toPath()), "UTF-8"));
		extracted.delete();
		new File(System.getProperty("java.io.tmpdir"), b).delete();
	}

	@Test
	public void retainedFolderIsCreatedOnExtraction() throws Exception {
		File dir = tmp.newFolder("compress-test-in-" + System.nanoTime());
		File rye = new File(dir, "recipe-rye.txt");
		Files.write(rye.toPath(), "rye".getBytes("UTF-8"));
		File archive = CompressUtils.compressToTarGzip(tmp.getRoot().getPath(), new File[] { rye }, "recipes", true);

		String name = dir.getName() + File.separator + "recipe-rye.txt";
		assertEquals(Arrays.asList(name), CompressUtils.extractTarGzip(archive.getPath()));
		File extracted = new File(System.getProperty("java.io.tmpdir"), name);
		assertEquals("rye", new String(Files.readAllBytes(extracted.toPath()), "UTF-8"));
		extracted.delete();
		extracted.getParentFile().delete();
	}

	@Test
	public void entryOutsideTheTempFolderIsRejected() throws Exception {
		File archive = tmp.newFile("evil.tar.gz");
		TarArchiveOutputStream out = new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(archive)));
		TarArchiveEntry entry = new TarArchiveEntry("../compress-test-evil.txt");
		entry.setSize(1);
		out.putArchiveEntry(entry);
		out.write('x');
		out.closeArchiveEntry();
		out.close();
		try {
			CompressUtils.extractTarGzip(archive.getPath());
			fail();
		} catch (RuntimeException e) {
			assertEquals("IO Exception during the archive extraction. Check the stacktrace for details.", e.getMessage());
		}
		assertFalse(new File(new File(System.getProperty("java.io.tmpdir")).getParentFile(), "compress-test-evil.txt").exists());
	}
}
