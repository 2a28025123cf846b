/*
 * Ajax link that, on each click, builds a new BootstrapModalPanel from the subclass's
 * getContentPanel, installs it in the given window and sends it to the browser.
 */
package com.ixvoza.application.web.components;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.markup.html.panel.Panel;

public abstract class ModalPanelLink extends AjaxLink<Void> {

    private static final long serialVersionUID = 1L;

    private BootstrapModalPanel modalPanel;

    private final BootstrapModalWindow window;

    private final String header;

    private final String okButton;

    public ModalPanelLink(String id, String header, String okButton, BootstrapModalWindow window) {
        super(id);
        this.header = header;
        this.okButton = okButton;
        this.window = window;
        add(new ModalBehavior(window.getModalWindowId()));
    }

    @Override
    public void onClick(AjaxRequestTarget target) {
        // Using MODAL_PANEL_ID makes setModalPanel replace the previous panel instead of adding
        // the new one beside it.
        modalPanel = new BootstrapModalPanel(BootstrapModalWindow.MODAL_PANEL_ID, header, okButton) {

            private static final long serialVersionUID = 1L;

            @Override
            public Panel getContent(String id) {
                Panel contentPanel = getContentPanel(id);
                setup(contentPanel);
                return contentPanel;
            }
        };
        window.setModalPanel(modalPanel);

        getSession().cleanupFeedbackMessages();

        target.addComponent(modalPanel);
    }

    /**
     * Hook applied to each new content panel. getContent runs in onBeforeRender, so this runs on
     * every render of the modal panel. It does nothing by default.
     */
    protected void setup(Panel contentPanel) {
    }

    public abstract Panel getContentPanel(String id);
}
