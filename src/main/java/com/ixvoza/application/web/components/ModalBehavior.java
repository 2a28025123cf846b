/*
 * Marks a Wicket component as a trigger for a Bootstrap modal by adding the two data attributes
 * that Bootstrap reads when the component is bound.
 */
package com.ixvoza.application.web.components;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.AbstractBehavior;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.model.Model;

/**
 * Makes the component open the Bootstrap modal with the given markup id.
 */
public class ModalBehavior extends AbstractBehavior {

	private static final long serialVersionUID = 1L;

	private final String modalId;

	public ModalBehavior(String modalId) {
		this.modalId = modalId;
	}

	@Override
	public void bind(Component component) {
		// AttributeAppender adds to any existing value with a space separator rather than
		// replacing it.
		component.add(new AttributeAppender("data-toggle", new Model<String>("modal"), " "));
		// The leading # turns the id into a CSS id selector, so modalId "login" gives
		// data-target="#login".
		component.add(new AttributeAppender("data-target", new Model<String>("#" + this.modalId), " "));
	}

}
