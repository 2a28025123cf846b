package com.ixvoza.application.util;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Helper class for monitoring changes to config.db.
 */
public abstract class ConfigObserver implements Observer {

	@Override
	public void update(Observable o, Object arg) {
		// Non-List arguments are ignored. Elements are not checked to be Strings.
		if (arg instanceof List<?>) {
			List<String> changedProps = GenericUtils.castNoWarning((List<?>) arg);
			onPropertiesChanged(changedProps);
		}
 
	}

	/**
	 * Invoked when properties are changed.
	 * @param changedProps - List of strings containing key of changed properties
	 */
	public abstract void onPropertiesChanged(List<String> changedProps);

}
