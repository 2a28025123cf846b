/*
 * Command-line entry point that reads and validates a central configuration file in .properties or
 * .xml form, and can write it out in either layout. The argument count picks the mode: one
 * argument validates only, three or four write xml or prop output, and zero or two print the
 * usage.
 */
package com.ixvoza.application.util.centralconfig;

import java.util.Map;

import org.apache.log4j.Logger;

public class CCReadWriteProperties {

	private final static Logger log = Logger.getLogger(CCReadWriteProperties.class);

	public static void main(final String[] args) {

		// A type without an output path gets the usage too.
		if (args.length == 0 || args.length == 2) {
			log.info("Usage: \n\n" + //
					"To write an 'xml' output file use this syntax: \n" + //
					"\t<inputFilePath/inputFileName> xml <outputPath/outputFileName>\n\n" + //
					"To write a 'properties' output file use this syntax: \n" + //
					"\t<inputFilePath/inputFileName> prop <outputPath/outputFileName> singleLine\n" + //
					"\tsingleLine (comments on single line) is not mandatory and can be true/false (default false)\n\n" + //
					"To only validate a inputFile: \n\t<inputFilePath/inputFileName>");
			return;
		}

		final String inputPath = args[0]; // i.e. prod6/ccConfigParams.xml / .properties

		String type = null; // xml / prop
		String outputPath = null; // xml / properties
		boolean singleLine = false; // default multi-line properties 

		// A type always comes with an output path here.
		if (args.length > 1) {
			type = args[1];
			outputPath = args[2];
			// The fourth argument matters only for prop output; parseBoolean yields false for
			// anything except a case-insensitive "true".
			if (args.length >= 4) {
				singleLine = Boolean.parseBoolean(args[3]);
			}
		}

		// The input is validated before the type is checked, so a duplicated or unreadable input
		// fails even when the type is unknown.
		final Map<String, CCProperty> propertiesFromFile = CCUtils.getAndValidatePropertiesFromFile(inputPath);

		if ("xml".equals(type)) {

			CCUtils.writeCentralConfigXmlFile(propertiesFromFile, outputPath);

		} else if ("prop".equals(type)) {

			CCUtils.writeEnvProperties(propertiesFromFile, outputPath, singleLine);

		} else if (args.length == 1) {
			log.info("Validation only, the output won't be written. \nThe file is valid.");
			return;

		} else {
			log.error("Output type not one of xml/prop");
			return;
		}

		log.info("Ouput file successfully written.");
	}

}
