/*
 * Stand-in for the gems.cli command-line parser, which no package registry serves.
 */
package gems.cli;

import java.util.ArrayList;
import java.util.List;

/**
 * An option that was given on the command line, with its values.
 */
public class CliActuator {

	private final CliOption option;
	private final List<String> values = new ArrayList<String>();

	public CliActuator(CliOption option) {
		this.option = option;
	}

	public CliOption getOption() {
		return option;
	}

	public List<String> getValues() {
		return values;
	}
}
