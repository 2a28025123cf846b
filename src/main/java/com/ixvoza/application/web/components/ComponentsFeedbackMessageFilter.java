/*
 * Feedback filter that passes a message only when the message's reporter is one of the components
 * given at construction.
 */
package com.ixvoza.application.web.components;

import org.apache.wicket.Component;
import org.apache.wicket.feedback.FeedbackMessage;
import org.apache.wicket.feedback.IFeedbackMessageFilter;
import org.apache.wicket.util.lang.Objects;

/**
 * Filter which accepts only messages issues by specified components
 * 
 */
public class ComponentsFeedbackMessageFilter implements IFeedbackMessageFilter {

    private static final long serialVersionUID = 1L;

    private final Component[] components;

    /**
     * @param component
     */
    public ComponentsFeedbackMessageFilter(Component... component) {
        super();
        this.components = component;
    }

    @Override
    public boolean accept(FeedbackMessage message) {
        // Uses null-tolerant equality. If no components were given, the loop is skipped and every
        // message is rejected.
        for (Component c : components) {
            if (Objects.equal(c, message.getReporter())) {
                return true;
            }
        }
        return false;
    }
}
