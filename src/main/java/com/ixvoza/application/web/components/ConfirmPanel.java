/*
 * Link that opens a confirmation dialog in the given modal window. Its content is a MessagePanel
 * showing getMessage, and that panel's submit calls this class's abstract onSubmit.
 */
package com.ixvoza.application.web.components;

import org.apache.wicket.markup.html.panel.Panel;

public abstract class ConfirmPanel extends ModalPanelLink {

    private static final long serialVersionUID = 1L;

    public ConfirmPanel(String id, String header, String okButton, BootstrapModalWindow mw) {
        super(id, header, okButton, mw);
    }

    @Override
    public Panel getContentPanel(String id) {
        return new MessagePanel(id, getMessage()) {

            private static final long serialVersionUID = 1L;

            @Override
            public void onSubmit() {
                ConfirmPanel.this.onSubmit();
            }
        };
    }

    public abstract String getMessage();

    public abstract void onSubmit();
}
