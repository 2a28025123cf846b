/*
 * Stand-in for the gems.cli command-line parser, which no package registry serves.
 */
package gems.cli;

/**
 * Parses arguments such as "-i in.txt --c conf.json" against registered options. Each option is
 * named by its id after the short or the long prefix; a SINGLE option takes the next argument as
 * its value.
 */
public class CliParserImpl {

	private final String shortPrefix;
	private final String longPrefix;

	public CliParserImpl(String shortPrefix, String longPrefix) {
		this.shortPrefix = shortPrefix;
		this.longPrefix = longPrefix;
	}

	public CliActuators parse(String[] args, CliOptions options) {
		CliActuators actuators = new CliActuators();
		for (int i = 0; i < args.length; i++) {
			String id;
			if (args[i].startsWith(longPrefix)) {
				id = args[i].substring(longPrefix.length());
			} else if (args[i].startsWith(shortPrefix)) {
				id = args[i].substring(shortPrefix.length());
			} else {
				throw new IllegalArgumentException("Unexpected argument: '" + args[i] + "'");
			}
			CliOption option = options.get(id);
			if (option == null) {
				throw new IllegalArgumentException("Unknown option: '" + args[i] + "'");
			}
			if (i + 1 >= args.length) {
				throw new IllegalArgumentException("No value given for option: '" + args[i] + "'");
			}
			CliActuator actuator = new CliActuator(option);
			actuator.getValues().add(args[++i]);
			actuators.add(actuator);
		}
		return actuators;
	}
}
