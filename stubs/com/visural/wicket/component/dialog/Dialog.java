/*
 * Stand-in for the dialog container of the visural Wicket component library, which no package
 * registry serves. It shows and hides its own element by script.
 */
package com.visural.wicket.component.dialog;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;

public class Dialog extends WebMarkupContainer {

	private static final long serialVersionUID = 1L;

	public Dialog(String id) {
		super(id);
		setOutputMarkupId(true);
	}

	public void open(AjaxRequestTarget target) {
		target.appendJavascript(getOpenString());
	}

	public void close(AjaxRequestTarget target) {
		target.appendJavascript(getCloseString());
	}

	protected String getOpenString() {
		return "jQuery('#" + getMarkupId() + "').show();";
	}

	protected String getCloseString() {
		return "jQuery('#" + getMarkupId() + "').hide();";
	}
}
