/*
 * Wicket Ajax behavior bound to the onclick event. Its final onEvent passes every event to the
 * subclass's onClick, so subclasses handle clicks without overriding onEvent.
 */
package com.ixvoza.application.web.behaviors;

import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;

public abstract class OnClickBehavior extends AjaxEventBehavior {

    private static final long serialVersionUID = 1L;

    public final static String ONCLICK_ATTR = "onclick";

    public OnClickBehavior() {
        super(ONCLICK_ATTR);
    }

    @Override
    protected final void onEvent(final AjaxRequestTarget target) {
        onClick(target);
    }

    protected abstract void onClick(final AjaxRequestTarget target);
}
