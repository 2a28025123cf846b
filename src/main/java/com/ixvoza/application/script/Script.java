/*
 * Base for command-line scripts: setup wraps standard input in a UTF-8 reader, passes it with the
 * arguments to the subclass's init, then closes it. The helpers take a parameter from parsed CLI
 * actuators or by prompting, and they record missing required values in a static errors flag.
 */
package com.ixvoza.application.script;

import gems.cli.CliActuator;
import gems.cli.CliActuators;
import gems.cli.CliOption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Script {
	private static final Logger log = LoggerFactory.getLogger(Script.class);

	/**
	 * Static, so it is shared by every Script instance; it is set when a required value is missing
	 * and cleared when the prompt accepts a value.
	 */
	protected static boolean errors = false;
	protected final String tmpDir = System.getProperty("java.io.tmpdir");

	public void setup(String[] args) {
		BufferedReader br = null;
		br = new BufferedReader(new InputStreamReader(System.in, Charset.forName("UTF-8")));

		init(args, br);

		try {
			// Closing the reader also closes System.in, so any later read of standard input in the
			// process sees end of input.
			br.close();
		} catch (IOException e) {
			log.error("Error closing the input stream.");
		}
	}

	protected abstract void init(String[] args, BufferedReader br);

	/**
	 * A present option's values are joined with single spaces (["a", "b"] gives "a b"); otherwise
	 * the default is returned, and a null default counts as a missing required option.
	 */
	protected String getParameterFromActuator(CliActuators actuators, CliOption option, String defaultValue) {
		CliActuator actuator = actuators.getActuatorById((String) option.getId());
		if (actuator != null) {
			return StringUtils.join(actuator.getValues(), " ");
		} else {
			if (defaultValue == null) {
				log.error(String.format("No option %s specified", option.getId()));
				errors = true;
			}
		}
		return defaultValue;
	}

	protected String getInteractiveParameter(String parameterName, BufferedReader br, String defaultValue) {
		try {
			String returnValue = null;
			// Re-prompts while the input is blank and there is no default, until the input ends.
			do {
				if (defaultValue != null) {
					// The password default is not echoed to the console.
					if("password".equals(parameterName)) {
						System.out.print(String.format("Enter %s (default saved in config.db.properties): ", parameterName));
					} else {
						System.out.print(String.format("Enter %s (default '%s'): ", parameterName, defaultValue));
					}
				} else {
					System.out.print(String.format("Enter %s: ", parameterName));
				}
				String value = br.readLine();
				if (StringUtils.isBlank(value)) {
					if (defaultValue == null) {
						log.error(String.format("No option '%s' specified", parameterName));
						errors = true;
						// At the end of the input nothing more can be read, so the prompt is not repeated.
						if (value == null) {
							return null;
						}
					} else {
						returnValue = defaultValue;
						// Clears an errors flag left set by an earlier helper call.
						errors = false;
					}
				} else {
					returnValue = value;
					errors = false;
				}
			} while (errors);
			return returnValue;
		} catch (IOException e) {
			log.error(String.format("Error reading user input %s", parameterName), e);
			// A read failure returns null without setting errors.
			return null;
		}
	}
}
