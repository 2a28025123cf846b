/*
 * Stand-in for the gems.cli command-line parser, which no package registry serves.
 */
package gems.cli;

/**
 * How many values an option takes: SINGLE takes exactly one.
 */
public enum CliOptionType {
	SINGLE
}
