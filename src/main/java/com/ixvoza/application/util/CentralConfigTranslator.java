/*
 * Resolves Wicket string keys in three steps: the central configuration for the request's locale,
 * then the central configuration for English, then the stock Localizer. A step's result counts as
 * missing when it is null, an empty string, the Wicket default marker or the key itself, and a
 * missing result moves the lookup on to the next step. The ignore-settings variant runs the whole
 * settings-respecting chain before its own stock fallback.
 */
package com.ixvoza.application.util;

import com.ixvoza.config.ConfigProvider;

import java.util.Locale;
import java.util.MissingResourceException;

import org.apache.wicket.Component;
import org.apache.wicket.Localizer;
import org.apache.wicket.RequestCycle;
import org.apache.wicket.model.IModel;
import org.apache.wicket.protocol.http.WebRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translator working with the central configuration to localize a lookup key
 * (stringResourceKey). Falls back to the default
 * org.apache.wicket.Localizer when no translation is found.
 */
@Deprecated
public class CentralConfigTranslator extends Localizer {

	private static final Logger logger = LoggerFactory
			.getLogger(CentralConfigTranslator.class);

	/**
	 * Marker value treated like an empty or echoed result: it sends the lookup on to the stock
	 * Localizer.
	 */
	private static final String WICKET_DEFAULT = "DEFAULT_WICKET_MESSAGE_RESOLVER_VALUE";
	private static final String EMPTY = "";
	
	/**
	 * One plain Localizer shared by all instances and used only for the final fallback step.
	 */
	private static final Localizer defaultLocalizer = new Localizer();


	public String getString(String key, Component component){
		// Needs an active request cycle whose request is a WebRequest, or the cast fails.
		Locale locale = ((WebRequest)RequestCycle.get().getRequest()).getLocale();
		logger.debug("retrieving key {} for locale {}", key, locale);
		String translation = ConfigProvider.translate(locale, key);
		// Only null or the key echoed back starts the English retry. For example, locale fr
		// returning "title" for key "title" retries in English, while an empty result skips that
		// retry and reaches the check below.
		if (translation == null || translation.equals(key)){
			translation = ConfigProvider.translate(Locale.ENGLISH, key);	
		}
		
		if(translation == null || translation.equals(EMPTY) || translation.equals(WICKET_DEFAULT) || translation.equals(key)) {
			translation = defaultLocalizer.getString(key, component);
		}
		
		return translation;
	}

	public String getString(String key, Component component, String defaultValue){
		Locale locale = ((WebRequest) RequestCycle.get().getRequest())
				.getLocale();
		logger.debug("retrieving key {} for locale {}", key, locale);
		String translation = ConfigProvider.translate(locale, key, defaultValue);
		if (translation == null || translation.equals(key)) {
			translation = ConfigProvider.translate(Locale.ENGLISH, key, defaultValue);
		}
		
		if(translation == null || translation.equals(EMPTY) || translation.equals(WICKET_DEFAULT) || translation.equals(key)) {

			translation = defaultLocalizer.getString(key, component, defaultValue);
		}
		
		return translation;
	}

	public String getStringIgnoreSettings(String key, Component component,
			IModel<?> model, String defaultValue) {
		logger.debug("retrieving translation for key {} ", key);

		String translation;
		
		// Runs the locale and English lookups first. The stock ignore-settings lookup is reached
		// only if those yield nothing usable, also when the settings-respecting lookup throws.
		try {
			translation = getString(key, component, defaultValue);
		} catch (MissingResourceException e) {
			translation = null;
		}
		
		if(translation == null || translation.equals(EMPTY) || translation.equals(WICKET_DEFAULT) || translation.equals(key)) {
			translation = defaultLocalizer.getStringIgnoreSettings(key, component, model, defaultValue);
		}
		
		return translation;
	}

}
