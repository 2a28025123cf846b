/*
 * Stand-in for the gems.cli command-line parser, which no package registry serves.
 */
package gems.cli;

public class CliOption {

	private final String id;

	/**
	 * SINGLE, the only type, is the one the parser applies to every option.
	 */
	public CliOption(String id, CliOptionType type) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
