package com.ixvoza.application.web.behaviors;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.model.IModel;

/**
 * Behavior which sets the 'title' attribute to a certain value
 *
 */
public class TitleAttributeBehavior extends AttributeModifier {

    private static final long serialVersionUID = 1L;

    public TitleAttributeBehavior(IModel<?> replaceModel) {
        // The true flag adds a title attribute even when the markup tag has none.
        super("title", true, replaceModel);
    }
}
