/*
 * Turns the bound component into a Bootstrap-style tooltip. bind appends the toggle, placement and
 * title attributes and forces a markup id, and renderHead adds an on-load script that activates
 * the tooltips.
 */
package com.ixvoza.application.web.behaviors;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.AbstractBehavior;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.markup.html.IHeaderResponse;
import org.apache.wicket.model.Model;

/**
 * Tooltip for the component
 * 
 */
public class TooltipBehavior extends AbstractBehavior {

	private static final long serialVersionUID = 1L;

	private final String message;

	public TooltipBehavior(String message) {
		this.message = message;
	}

	@Override
	public void bind(Component component) {
		component.add(new AttributeAppender("data-toggle", new Model("tooltip"), " "));
		component.add(new AttributeAppender("data-placement", new Model("bottom"), " "));
		// Appended with a space separator, so any title the component already has gets the message
		// added after it instead of being replaced.
		component.add(new AttributeAppender("title", new Model(this.message), " "));

		component.setOutputMarkupId(true);
	}

	@Override
	public void renderHead(IHeaderResponse iHeaderResponse) {
		super.renderHead(iHeaderResponse);

		// The selector matches every element marked as a tooltip on the page, not only this
		// component.
		iHeaderResponse.renderOnLoadJavascript("$('[data-toggle=\"tooltip\"]').tooltip();");
	}

}
