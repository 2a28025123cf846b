package com.ixvoza.application.web.components;

import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.PropertyModel;

/**
 * {@link TextLabel} extends {@link Label} with the possibility to
 * change the text of an existing {@link TextLabel}.
 */
public class TextLabel extends Label {

    private static final long serialVersionUID = 1L;

    private String text = "";

    /**
     * {@link TextLabel} is an extension to {@link Label} with the possibility
     * to change the text after creation.
     */
    public TextLabel(final String id) {
        // With no text given, the label shows the literal "text" until setText is called.
        this(id, "text");
    }

    /**
     * {@link TextLabel} is an extension to {@link Label} with the possibility
     * to change the text after creation.
     */
    public TextLabel(final String id, final String text) {
        super(id, text);
        this.text = text;
        // The property model reads the text field at each render, so setText shows on the next
        // render; it replaces the initial string model.
        setDefaultModel(new PropertyModel<String>(this, "text"));
    }

    /**
     * Sets the text for the label.
     */
    public void setText(final String text) {
        this.text = text;
    }

    /**
     * gets the label's text.
     */
    public String getText() {
        return text;
    }
}
