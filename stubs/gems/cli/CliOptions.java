/*
 * Stand-in for the gems.cli command-line parser, which no package registry serves.
 */
package gems.cli;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options a parser accepts, by id.
 */
public class CliOptions {

	private final Map<String, CliOption> options = new LinkedHashMap<String, CliOption>();

	public void add(CliOption option) {
		options.put(option.getId(), option);
	}

	public CliOption get(String id) {
		return options.get(id);
	}
}
