/*
 * Adds the nearest feedback panel to an Ajax response so that it is re-rendered. Starting at the
 * container's parent, it searches each ancestor's descendants for a FeedbackPanel and moves one
 * level up at a time. It adds only the first panel found.
 */
package com.ixvoza.application.util;

import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WicketUtils {
    private static final Logger log = LoggerFactory.getLogger(WicketUtils.class);

    public static void addFeedbackPanelsToAjaxTarget(final AjaxRequestTarget target, final MarkupContainer container) {
        // Returning STOP_TRAVERSAL after the first panel makes visitChildren return non-null,
        // which ends the outer loop.
        final Component.IVisitor<FeedbackPanel> visitor = new Component.IVisitor<FeedbackPanel>() {

            @Override
            public Object component(FeedbackPanel feedbackPanel) {
                log.debug("Found a feedback panel at page-relative path: " + feedbackPanel.getPageRelativePath());
                target.addComponent(feedbackPanel);
                return Component.IVisitor.STOP_TRAVERSAL;
            }
        };

        // Walk up the hierarchy until the nearest feedback panel has been found
        MarkupContainer parent = container.getParent();
        // The search starts at the parent, so the container's siblings are checked as well as its
        // own subtree. If no ancestor up to the root holds a panel, nothing is added.
        while (parent != null) {
            Object result = parent.visitChildren(FeedbackPanel.class, visitor);
            // visitChildren returns null when the visitor never stopped, meaning no panel exists
            // under this ancestor.
            if (result != null) {
                return;
            }
            parent = parent.getParent();
        }
    }
}
