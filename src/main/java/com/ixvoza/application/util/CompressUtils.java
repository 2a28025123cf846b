/*
 * Packs files into a gzip-compressed tar archive and unpacks such archives into the JVM temp
 * directory. Packing chains the streams tar, then gzip, then file, and writes each input file as
 * one entry. Unpacking first inflates the whole archive into a fixed temp tar file, then reads the
 * entries from that file. Each entry name is checked against the temp directory before anything is
 * written. Checked I/O and library exceptions come back as RuntimeException.
 */
package com.ixvoza.application.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorOutputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompressUtils {

	private static final Logger log = LoggerFactory
			.getLogger(CompressUtils.class);
	/**
	 * Read once at class load; it may or may not end with a separator, which is why the paths
	 * below add one only when needed.
	 */
	private static final String tmpDir = System.getProperty("java.io.tmpdir");

	/**
	 * Compress the specified files into a tar.gz file.
	 * 
	 * @param directory
	 *            - The directory which will contain the tar.gz file
	 * @param files
	 *            - The files to compress (uncompressed files)
	 * @param bundleName
	 *            - The filename of the resulting archive (tar.gz)
	 * @param retainDir
	 *            - If true, each entry is prefixed with the name of the
	 *            file's parent directory
	 * @return the created tar.gz file
	 */
	public static File compressToTarGzip(String directory, File[] files,
			String bundleName, boolean retainDir) {
		String outputFile = directory + File.separator + bundleName;

		// remove potential .tar.gz extension already present in the specified
		// file
		outputFile = StringUtils.removeEnd(outputFile, ".tar.gz");

		// Example: directory "out" with bundleName "data.tar.gz" or "data" both give
		// "out/data.tar.gz", never a doubled extension.
		outputFile += ".tar.gz";

		log.info(String.format("Compressing '%s'...", outputFile));
		File tarFile = new File(outputFile);

		OutputStream fOut = null;
		CompressorOutputStream gzippedOut = null;
		TarArchiveOutputStream tarOut = null;
		try {
			fOut = new FileOutputStream(tarFile);
			// The tar stream writes into the gzip compressor, which writes into the file, so the
			// tar entries end up compressed on disk.
			gzippedOut = new CompressorStreamFactory()
					.createCompressorOutputStream(CompressorStreamFactory.GZIP,
							fOut);
			tarOut = (TarArchiveOutputStream) new ArchiveStreamFactory()
					.createArchiveOutputStream(ArchiveStreamFactory.TAR,
							gzippedOut);

			for (File f : files) {
				TarArchiveEntry entry = new TarArchiveEntry(f);
				// The tar header records the entry size, so it must match the number of bytes
				// copied below for the entry to close cleanly.
				entry.setSize(f.length());
				if (retainDir) {
					// Example: /data/in/a.txt becomes entry "in/a.txt" with the platform
					// separator; only the direct parent's name is kept.
					entry.setName(f.getParentFile().getName() + File.separator
							+ f.getName());
				} else {
					entry.setName(f.getName());
				}
				tarOut.putArchiveEntry(entry);
				FileInputStream fIn = new FileInputStream(f);
				try {
					IOUtils.copy(fIn, tarOut);
				} finally {
					fIn.close();
				}
				tarOut.closeArchiveEntry();
			}

			// Writes the tar end-of-archive records before the streams are closed.
			tarOut.finish();
			tarOut.close();

			fOut.close();
			gzippedOut.close();
			log.info(String.format("Archive created: '%s'", outputFile));

			return tarFile;

		} catch (FileNotFoundException e) {
			throw new RuntimeException("File not found", e);
		} catch (CompressorException e) {
			throw new RuntimeException("Compressor exception", e);
		} catch (ArchiveException e) {
			throw new RuntimeException("Archive exception", e);
		} catch (IOException e) {
			throw new RuntimeException("IO Exception", e);

		} finally {
			// After a failure the streams are still open; closing them twice does no harm.
			IOUtils.closeQuietly(tarOut);
			IOUtils.closeQuietly(gzippedOut);
			IOUtils.closeQuietly(fOut);
		}
	}

	/*
	 * Each entry will be extracted into the temp directory; returns the entry names
	 */
	public static List<String> extractTarGzip(String fileName)
			 {
		GZIPInputStream in = null;
		FileOutputStream out = null;
		TarArchiveInputStream tarIn = null;
		List<String> listContents = new ArrayList<String>();
		try {
			FileInputStream fin = new FileInputStream(fileName);

			log.info("Using bundle:'" + fileName + "'");
			BufferedInputStream bufferedIn = new BufferedInputStream(fin);

			final String tarArchive = tmpDir+ (StringUtils.endsWith(tmpDir, File.separator) ? "" : File.separator) + "tempArchive.tar";

			out = new FileOutputStream(tarArchive);
			in = new GZIPInputStream(bufferedIn);
			final byte[] buffer = new byte[1024];
			int n = 0;
			// The whole gzip stream is inflated to the temp tar file before any entry is read.
			while (-1 != (n = in.read(buffer))) {
				out.write(buffer, 0, n);
				
			}

			tarIn = new TarArchiveInputStream(new BufferedInputStream(
					new FileInputStream(tarArchive)));
			TarArchiveEntry entry = null;
			while ((entry = tarIn.getNextTarEntry()) != null) {
				int count;
				byte data[] = new byte[2048];
				// Resolving before recording the name means a rejected entry aborts the
				// extraction; entries already extracted stay on disk.
				File target = resolveEntry(entry.getName());
				// Names are recorded as stored in the archive, relative and including directories,
				// not as resolved temp paths.
				listContents.add(entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent directories are created here because an archive may hold a file without a
				// preceding directory entry.
				target.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(target);
				BufferedOutputStream dest = null;
				try {
					dest = new BufferedOutputStream(fos);
					// Returns -1 at the end of the current entry, not of the whole archive.
					while ((count = tarIn.read(data)) != -1) {
					
						dest.write(data, 0, count);
					}
				} finally {
					dest.flush();
					dest.close();
				}
			}
			tarIn.close();

		} catch (final FileNotFoundException e) {
			// The archive, the temp file or an entry's output file could not be opened.
			throw new RuntimeException(
					"A file of the extraction could not be opened: " + e.getMessage(), e);
		} catch (final IOException e) {
			throw new RuntimeException(
					"IO Exception during the archive extraction. Check the stacktrace for details.", e);
		} finally {
			try{
			if (out != null)
				out.close();
			if (in != null)
				in.close();
			if (tarIn != null)
				tarIn.close();
			}catch(IOException e){
				throw new RuntimeException(
						"IO Exception during the close of the stream. Check the stacktrace for details.", e);
			}
		}
		return listContents;
	}

	/**
	 * Compares canonical paths against the temp directory plus a trailing separator. With tmpDir
	 * "/tmp", entry "a/b.txt" resolves to "/tmp/a/b.txt" and passes, while "../etc/x" resolves to
	 * "/etc/x" and throws IOException. The added separator keeps a sibling such as "/tmpx" from
	 * matching.
	 */
	private static File resolveEntry(String entryName) throws IOException {
		File target = new File(tmpDir + (StringUtils.endsWith(tmpDir, File.separator) ? "" : File.separator) + entryName);
		String basePath = new File(tmpDir).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!target.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Archive entry is outside of the target directory: '" + entryName + "'");
		}
		return target;
	}
}
