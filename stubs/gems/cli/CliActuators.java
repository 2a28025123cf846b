/*
 * Stand-in for the gems.cli command-line parser, which no package registry serves.
 */
package gems.cli;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options given on one command line.
 */
public class CliActuators {

	private final Map<String, CliActuator> actuators = new LinkedHashMap<String, CliActuator>();

	void add(CliActuator actuator) {
		actuators.put(actuator.getOption().getId(), actuator);
	}

	/**
	 * @return the actuator of the option with that id, or null when the option was not given
	 */
	public CliActuator getActuatorById(String id) {
		return actuators.get(id);
	}
}
