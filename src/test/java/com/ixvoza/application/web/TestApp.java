/*
 * Application for the web tests. It names itself test-app, uses MarkupPage as home page and keeps
 * the lang parameter in page URLs. MarkupPage wraps the body string given to its constructor in
 * html and body tags and returns no cache key. Each instance's markup is therefore read from its
 * own string instead of being cached by class.
 */
package com.ixvoza.application.web;

import java.util.Arrays;
import java.util.List;

import org.apache.wicket.MarkupContainer;
import org.apache.wicket.Page;
import org.apache.wicket.markup.IMarkupCacheKeyProvider;
import org.apache.wicket.markup.IMarkupResourceStreamProvider;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.resource.StringResourceStream;

/**
 * An application built on AbstractCommonWebApp, with pages whose markup is given inline.
 */
public class TestApp extends AbstractCommonWebApp {

	@Override
	public String getApplicationName() {
		return "test-app";
	}

	@Override
	public Class<? extends Page> getHomePage() {
		return MarkupPage.class;
	}

	@Override
	protected List<String> getParametersToKeep() {
		// lang is carried into page URLs, which WebComponentsTest checks by building one.
		return Arrays.asList("lang");
	}

	public static class MarkupPage extends WebPage implements IMarkupResourceStreamProvider, IMarkupCacheKeyProvider {
		private final String markup;

		public MarkupPage() {
			this("");
		}

		public MarkupPage(String body) {
			// Component ids in the body must match those added to the page.
			this.markup = "<html><body>" + body + "</body></html>";
		}

		public IResourceStream getMarkupResourceStream(MarkupContainer container, Class<?> containerClass) {
			return new StringResourceStream(markup);
		}

		public String getCacheKey(MarkupContainer container, Class<?> containerClass) {
			// A null key keeps Wicket from caching this markup, so pages with different bodies do
			// not share one cached copy.
			return null;
		}
	}
}
