/*
 * Produces a file in one step at construction: the constructor opens the output, hands a buffered
 * writer to the subclass's write method, and closes the writer afterward. Subclasses put all
 * content writing in write. A null charset means ISO-8859-1, and any I/O failure becomes a
 * RuntimeException naming the file.
 */
package com.ixvoza.application.util;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

public abstract class FileWriterCatchAllErrors {

	private static final Logger log = Logger.getLogger(FileWriterCatchAllErrors.class);
	
	
	public FileWriterCatchAllErrors(String outputfile, Charset charset){
		BufferedWriter bw = null;
        try {
			
			OutputStream out = new FileOutputStream(outputfile);
			if (charset == null){
				charset = Charset.forName("ISO-8859-1");
			}
			OutputStreamWriter outStreamW = new OutputStreamWriter(out, charset);
			bw = new BufferedWriter(outStreamW);
			
			// Runs inside the superclass constructor, before the subclass's own field initializers
			// and constructor body, so write cannot rely on them.
			write(bw);
			
			log.info("Output file created in '" + outputfile + "'");
			
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Output file not found: '" + outputfile + "'", e);
		} catch (IOException e) {
			throw new RuntimeException("IOException during the creation of the file: '" + outputfile + "'", e);
		} finally {
			try {
				if (bw != null)
					bw.close();
	
			} catch (IOException e) {
				throw new RuntimeException("IOException closing the file: '" + outputfile + "'", e);
			}
		}
	}
	
	public abstract void write(BufferedWriter bw) throws IOException;
	
}
