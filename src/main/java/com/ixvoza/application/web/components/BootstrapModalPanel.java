package com.ixvoza.application.web.components;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.ajax.markup.html.form.AjaxButton;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.markup.html.panel.Panel;

/**
 * Modal body built around a content panel that must implement IFormPanel; the submit button posts
 * that panel's form.
 */
public abstract class BootstrapModalPanel extends Panel {

    private static final long serialVersionUID = 1L;

    private final String header;

    private final String okButton;

    public BootstrapModalPanel(String id, String header, String okButton) {
        super(id);
        this.header = header;
        this.okButton = okButton;

        setOutputMarkupId(true);
    }

    protected void onBeforeRender() {
        // Header, content, cancel link and submit button are rebuilt on every render, so
        // getContent runs again each time and a new content panel replaces the old one.
        super.onBeforeRender();

        // create header; note - we need to create new each time we add the
        // label
        {
            Label headerLabel = new Label("header", header);
            addOrReplace(headerLabel);
        }

        // content
        final Panel formPanel = getContent("content");
        addOrReplace(formPanel);

        // create close link; note - we need to create new each time we add the
        // link
        {
            AjaxLink<Void> cancel = new AjaxLink<Void>("cancel") {

                private static final long serialVersionUID = 1L;

                public void onClick(AjaxRequestTarget target) {
                    onCancel(target);
                }
            };
            addOrReplace(cancel);
        }

        // create ok button
        {
            // The cast throws ClassCastException if getContent returns a panel that does not
            // implement IFormPanel.
            AjaxButton submit = new AjaxButton("submit", ((IFormPanel) formPanel).getForm()) {

                private static final long serialVersionUID = 1L;

                @Override
                protected void onSubmit(AjaxRequestTarget target, Form<?> form) {
                    ((IFormPanel) formPanel).onSubmit(target, form);
                }

                @Override
                protected void onError(AjaxRequestTarget target, Form<?> form) {
                    // On validation errors only the content's feedback panel is re-rendered;
                    // MessagePanel returns null here.
                    target.addComponent(((IFormPanel) formPanel).getFeedbackPanel());
                }
            };
            addOrReplace(submit);

            // The label is added to the submit button because it sits inside the button's markup.
            Label okLabel = new Label("okButton", okButton);
            submit.addOrReplace(okLabel);

            // set default button on the form
            ((IFormPanel) formPanel).getForm().setDefaultButton(submit);
        }
    }

    public abstract Panel getContent(String id);

    /**
     * Override this method for handling the cancel button click. By default it does nothing.
     * 
     * @param target
     */
    public void onCancel(AjaxRequestTarget target) {
    }

    public interface IFormPanel {

        Form<?> getForm();

        FeedbackPanel getFeedbackPanel();

        void onSubmit(AjaxRequestTarget target, Form<?> form);
    }
}
