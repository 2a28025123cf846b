/*
 * Holds one swappable modal panel inside a container whose HTML id is its Wicket markup id.
 * Callers pass getModalWindowId to client scripts and change the content with setModalPanel.
 */
package com.ixvoza.application.web.components;

import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;

public class BootstrapModalWindow extends Panel {

    private static final long serialVersionUID = 1L;

    private WebMarkupContainer container = new WebMarkupContainer("container") {

        private static final long serialVersionUID = 1L;

        @Override
        protected void onComponentTag(ComponentTag tag) {
            tag.put("id", getMarkupId());
            super.onComponentTag(tag);
        }
    };

    public static String MODAL_PANEL_ID = "modalPanel";

    public BootstrapModalWindow(String id) {
        this(id, getFakeModalPanel());
    }

    private static Panel getFakeModalPanel() {
        MessagePanel modalPanel = new MessagePanel(MODAL_PANEL_ID, "") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onSubmit() {
            }
        };
        modalPanel.setOutputMarkupPlaceholderTag(true);
        return modalPanel;
    }

    private BootstrapModalWindow(String id, Panel modalPanel) {
        super(id);

        addOrReplace(container);
        container.addOrReplace(modalPanel);
    }

    public void setModalPanel(Panel modalPanel) {
        // addOrReplace replaces the current child only when the new panel's id equals
        // MODAL_PANEL_ID; a panel with any other id is added as a second child.
        container.addOrReplace(modalPanel);
    }

    public String getModalWindowId() {
        return container.getMarkupId();
    }
}
