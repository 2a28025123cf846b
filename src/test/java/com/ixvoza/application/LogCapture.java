/*
 * Captures log output in tests by attaching itself to the named log4j logger as soon as it is
 * constructed. It keeps each event's rendered message, in arrival order, in the public lines list.
 * Call close before asserting, because it detaches the appender and so stops later log calls from
 * adding lines.
 */
package com.ixvoza.application;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Collects the messages written to one log4j logger.
 */
public class LogCapture extends AppenderSkeleton {

	public final List<String> lines = new ArrayList<String>();
	private final Logger logger;

	public LogCapture(String loggerName) {
		logger = Logger.getLogger(loggerName);
		logger.addAppender(this);
	}

	@Override
	protected void append(LoggingEvent event) {
		lines.add(event.getRenderedMessage());
	}

	@Override
	public void close() {
		logger.removeAppender(this);
	}

	@Override
	public boolean requiresLayout() {
		// No layout is needed because only the rendered message text is stored, never a formatted
		// line.
		return false;
	}
}
