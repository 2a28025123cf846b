/*
 * Holds one configuration property as a plain mutable bean, carrying the text that describes it,
 * the environment and application it belongs to, and whether it applies at startup. Values are
 * only stored and returned, with no validation or conversion.
 */
package com.ixvoza.application.util.centralconfig;

/**
 * One central configuration property as read from or written to a .xml or .properties file.
 */
public class CCProperty {

	private String name;
	private String value;
	private String description;
	private String environment;
	private String appName;
	/**
	 * Stays false until setStartup is called, since a boolean field defaults to false.
	 */
	private boolean startup;

	public void setName(final String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(final String environment) {
		this.environment = environment;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(final String appName) {
		this.appName = appName;
	}

	public boolean isStartup() {
		return startup;
	}

	public void setStartup(final boolean startup) {
		this.startup = startup;
	}
}
