/*
 * Modal content panel with a fixed message label and an empty form. The modal's Ajax submit
 * arrives through onSubmit(target, form) and is passed on to the no-argument onSubmit that
 * subclasses implement.
 */
package com.ixvoza.application.web.components;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.markup.html.panel.Panel;

public abstract class MessagePanel extends Panel implements BootstrapModalPanel.IFormPanel {

    private static final long serialVersionUID = 1L;

    protected Form<Void> form;

    public MessagePanel(String id, String message) {
        super(id);

        Label messageLabel = new Label("message", message);
        add(messageLabel);

        form = new Form<Void>("form");
        add(form);
    }

    /**
     * Delegates to {@link #onSubmit()}.
     */
    @Override
    public void onSubmit(AjaxRequestTarget target, Form<?> form) {
        onSubmit();
    }

    @Override
    public Form<?> getForm() {
        return form;
    }

    public abstract void onSubmit();

    @Override
    public FeedbackPanel getFeedbackPanel() {
        // Supplies no feedback panel, so this panel has no place to show validation errors.
        return null;
    }
}
