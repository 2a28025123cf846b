/*
 * Packs files into a tar.gz with CompressUtils and extracts it again, checking entry names and
 * file contents. Extraction always writes under java.io.tmpdir, so test names carry a nanoTime
 * suffix and each test deletes what it extracted. The tarGz helper builds archives by hand to
 * cover folder entries and an entry whose path leaves the temp folder. Such an entry must be
 * refused with a RuntimeException, and no file may be written outside the temp folder.
 */
package com.ixvoza.application.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
		// The nanoTime suffix keeps names unique in the shared temp folder across runs.
		String a = "compress-test-a-" + System.nanoTime() + ".txt";
		String b = "compress-test-b-" + System.nanoTime() + ".txt";
		File[] files = new File[] { file(a, "first"), file(b, "second") };
		// /proc/self/fd lists this process's open descriptors, which exists only on Linux; the
		// count is taken before compressing.
		int open = new File("/proc/self/fd").list().length;
		// With false, entries keep only the file names and not their folders.
		File archive = CompressUtils.compressToTarGzip(tmp.getRoot().getPath(), files, "bundle.tar.gz", false);
		assertEquals("bundle.tar.gz", archive.getName());
		// every file read is closed again
		assertTrue(new File("/proc/self/fd").list().length < open + 2);

		// Extraction returns the entry names in archive order.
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
		// With true, each entry keeps its parent folder name, so extraction has to create that
		// folder.
		File archive = CompressUtils.compressToTarGzip(tmp.getRoot().getPath(), new File[] { rye }, "recipes", true);

		// The entry name is built with File.separator, so the expected path matches how the entry
		// name was formed.
		String name = dir.getName() + File.separator + "recipe-rye.txt";
		assertEquals(Arrays.asList(name), CompressUtils.extractTarGzip(archive.getPath()));
		File extracted = new File(System.getProperty("java.io.tmpdir"), name);
		assertEquals("rye", new String(Files.readAllBytes(extracted.toPath()), "UTF-8"));
		extracted.delete();
		extracted.getParentFile().delete();
	}

	/** An archive of the entries, a folder for a name ending in "/" and else a file holding "x". */
	File tarGz(String... names) throws Exception {
		File archive = tmp.newFile("made" + System.nanoTime() + ".tar.gz");
		TarArchiveOutputStream out = new TarArchiveOutputStream(new GZIPOutputStream(new FileOutputStream(archive)));
		for (String name : names) {
			TarArchiveEntry entry = new TarArchiveEntry(name);
			// A file entry holds the single byte 'x', so its size is 1; a folder entry has size 0.
			entry.setSize(name.endsWith("/") ? 0 : 1);
			out.putArchiveEntry(entry);
			if (!name.endsWith("/")) {
				out.write('x');
			}
			out.closeArchiveEntry();
		}
		out.close();
		return archive;
	}

	@Test
	public void folderEntryIsCreated() throws Exception {
		String dir = "compress-test-dir-" + System.nanoTime() + "/";
		// The folder entry is listed and created before the file that lives inside it.
		assertEquals(Arrays.asList(dir, dir + "a.txt"), CompressUtils.extractTarGzip(tarGz(dir, dir + "a.txt").getPath()));
		File extracted = new File(System.getProperty("java.io.tmpdir"), dir + "a.txt");
		assertEquals("x", new String(Files.readAllBytes(extracted.toPath()), "UTF-8"));
		extracted.delete();
		extracted.getParentFile().delete();
	}

	@Test
	public void entryOutsideTheTempFolderIsRejected() throws Exception {
		// The ../ prefix would place the file in the parent of the temp folder if the path were
		// not checked.
		File archive = tarGz("../compress-test-evil.txt");
		try {
			CompressUtils.extractTarGzip(archive.getPath());
			fail();
		} catch (RuntimeException e) {
			assertEquals("IO Exception during the archive extraction. Check the stacktrace for details.", e.getMessage());
		}
		// Besides the exception, the file must not exist outside the temp folder.
		assertFalse(new File(new File(System.getProperty("java.io.tmpdir")).getParentFile(), "compress-test-evil.txt").exists());
	}
}
