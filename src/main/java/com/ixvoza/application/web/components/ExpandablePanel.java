/*
 * Shows either a collapsed container, holding an expand image and the subclass's header, or an
 * expanded container, holding a collapse image and the subclass's body. Clicking an image sends an
 * Ajax request that flips which container is visible and re-renders the whole panel. Both
 * containers are built once in the constructor; after that only their visibility changes.
 */
package com.ixvoza.application.web.components;

import com.ixvoza.application.web.behaviors.TitleAttributeBehavior;

import org.apache.wicket.Component;
import org.apache.wicket.ResourceReference;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.image.Image;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.ResourceModel;

/**
 * A panel with header and body that can be togged to show/hide the body.
 * 
 */
public abstract class ExpandablePanel extends Panel {

    private static final long serialVersionUID = 1L;

    private WebMarkupContainer collapsedContainer;

    private WebMarkupContainer expandedContainer;

    public ExpandablePanel(String id) {
        super(id);
        // Needed so the Ajax handlers can add this panel to the response target and have it
        // replaced on the page.
        setOutputMarkupId(true);

        collapsedContainer = new WebMarkupContainer("collapsedContainer");
        collapsedContainer.setOutputMarkupId(true);
        Image expandImage = newExpandImage("expandImage");
        expandImage.add(new TitleAttributeBehavior(new ResourceModel("expand")));
        collapsedContainer.add(expandImage);
        collapsedContainer.add(createHeader("expandableCollapsed"));
        add(collapsedContainer);

        expandedContainer = new WebMarkupContainer("expandedContainer");
        expandedContainer.setOutputMarkupId(true);
        final Image collapseImage = newCollapseImage("collapseImage");
        collapseImage.add(new TitleAttributeBehavior(new ResourceModel("collapse")));
        expandedContainer.add(collapseImage);
        expandedContainer.add(createBody("expandableExpanded"));
        // Starts collapsed; setExpanded always leaves exactly one of the two containers visible.
        expandedContainer.setVisible(false);
        add(expandedContainer);

        expandImage.add(new AjaxEventBehavior("onclick") {

            private static final long serialVersionUID = 1L;

            @Override
            protected void onEvent(AjaxRequestTarget target) {
                setExpanded(true);
                // The whole panel is re-rendered rather than a single container, because a hidden
                // container has no markup on the page to replace.
                target.addComponent(ExpandablePanel.this);
            }
        });
        collapseImage.add(new AjaxEventBehavior("onclick") {

            private static final long serialVersionUID = 1L;

            @Override
            protected void onEvent(AjaxRequestTarget target) {
                setExpanded(false);
                target.addComponent(ExpandablePanel.this);
            }
        });
    }

    public static Image newExpandImage(String componentId) {
        // The image resources are resolved relative to this class's package, so expand.png and
        // collapse.png must sit beside it.
        return new Image(componentId, new ResourceReference(ExpandablePanel.class, "expand.png"));
    }

    public static Image newCollapseImage(String componentId) {
        return new Image(componentId, new ResourceReference(ExpandablePanel.class, "collapse.png"));
    }

    public void setExpanded(boolean expand) {
        collapsedContainer.setVisible(!expand);
        expandedContainer.setVisible(expand);
    }

    /**
     * Called from the constructor, so overrides run before the subclass's own fields are
     * initialized.
     */
    protected abstract Component createHeader(String id);

    protected abstract Component createBody(String id);
}
