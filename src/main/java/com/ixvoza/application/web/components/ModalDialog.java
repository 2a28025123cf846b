/*
 * Dialog that also carries one element of type T for its caller and extends the open and close
 * scripts. On open it sets the body overflow, runs the base open script, caps the content size to
 * the window size minus the given margins, centers the overlay and installs a resize handler. On
 * close it clears the body overflow.
 */
package com.ixvoza.application.web.components;

import com.visural.wicket.component.dialog.Dialog;

import org.apache.commons.lang.StringUtils;

public class ModalDialog<T> extends Dialog {

    private static final long serialVersionUID = 1L;

    /**
     * Only stored and returned for the caller; the dialog itself never reads it.
     */
    private T element;

    private String selectorForComponentToFocus;

    private String contentSelector = ".visuraloverlaycontent";

    /**
     * Pixels subtracted from the window height to get the maximum content height; for example, a
     * 900 px window with heightDiff 100 caps the content at 800 px.
     */
    private int heightDiff = 0;

    /**
     * Same rule for width; a widthDiff of 0 lets the content be as wide as the window.
     */
    private int widthDiff = 0;

    private String bodyOverflow;

    /**
     * No custom selector, no margins, no focus target and hidden body overflow.
     */
    public ModalDialog(String id) {
        this(id, null, 0, 0);
    }

    public ModalDialog(String id, String contentSelector, int heightDiff, int widthDiff) {
        this(id, contentSelector, heightDiff, widthDiff, null);
    }

    /**
     * Both selectors are placed inside single-quoted script strings, so they must not contain an
     * unescaped single quote.
     */
    public ModalDialog(String id, String contentSelector, int heightDiff, int widthDiff,
                       String selectorForComponentToFocus) {
        this(id, contentSelector, heightDiff, widthDiff, selectorForComponentToFocus, null);
    }

    public ModalDialog(String id, String contentSelector, int heightDiff, int widthDiff,
                       String selectorForComponentToFocus, String bodyOverflow) {
        super(id);

        this.selectorForComponentToFocus = selectorForComponentToFocus;

        // Blank means null, empty or whitespace only; in any of these cases the default selector
        // is kept.
        if (StringUtils.isNotBlank(contentSelector)) {
            this.contentSelector = contentSelector;
        }
        this.heightDiff = heightDiff;
        this.widthDiff = widthDiff;

        this.bodyOverflow = bodyOverflow;
        if (bodyOverflow == null) {
            this.bodyOverflow = "hidden";
        }
    }

    @Override
    protected String getOpenString() {
        String openStr = super.getOpenString();

        // Placed before the base open script so the page behind the dialog stops scrolling while
        // the dialog is open; getCloseString resets it.
        String bodyClass = "jQuery('body').css('overflow', '" + bodyOverflow + "');";
        // The style tag is added only once per page, found by its id. On resize the size measured
        // at open is restored before capping again, so a larger window lets the content grow back.
        // Each open replaces the dialog's earlier resize handler.
        String head = new StringBuilder()
                .append("jQuery('#overlayStyleId').length || jQuery('head').append('<style id=\"overlayStyleId\" type=\"text/css\" charset=\"utf-8\">#visuraloverlay, .visuraloverlay, #visuraloverlay_high, .visuraloverlay_high { position: fixed !important; }</style>');")
                .append("var content = jQuery('" + contentSelector + "');")
                .append("var overlay = jQuery('.visuraloverlaycontent');")
                .append("var maxHeight = jQuery(window).height() - " + heightDiff + ";")
                .append("var maxWidth = jQuery(window).width() - " + widthDiff + ";")
                .append("content.css('overflow', 'auto');")
                .append("var originalHeight = content.height();")
                .append("var originalWidth = content.width();")
                .append("if (content.height() > maxHeight) { ").append("\tcontent.height(maxHeight);")
                .append("}")
                .append("if (content.width() > maxWidth) { ").append("\tcontent.width(maxWidth);").append("}")
                .append("jQuery.each(overlay, function() {").append("\tjQuery(this).center();").append("});")
                .append("jQuery(window).unbind('resize." + getMarkupId() + "').bind('resize." + getMarkupId() + "', function() { ").append("\tvar content = jQuery('")
                .append(contentSelector).append("').filter(':visible');")
                .append("\tvar overlay = jQuery('.visuraloverlaycontent').filter(':visible');")
                .append("\tvar maxHeight = jQuery(window).height() - " + heightDiff + ";")
                .append("\tvar maxWidth = jQuery(window).width() - " + widthDiff + ";")
                .append("\tcontent.height(originalHeight);").append("\tcontent.width(originalWidth);")
                .append("\tif (content.height() > maxHeight) { ").append("\t\tcontent.height(maxHeight);")
                .append("\t\tcontent.css('overflow', 'auto');").append("\t}")
                .append("\tif (content.width() > maxWidth) { ").append("\t\tcontent.width(maxWidth);")
                .append("\t\tcontent.css('overflow', 'auto');").append("\t}").append("\toverlay.center();")
                .append("});").toString();

        // Focus runs last, after the dialog is opened and sized; with no selector, nothing is
        // focused.
        String focus = "";
        if (selectorForComponentToFocus != null) {
            focus = "jQuery('" + selectorForComponentToFocus + "').focus();";
        }

        return bodyClass + openStr + head + focus;
    }

    @Override
    protected String getCloseString() {
        String closeStr = super.getCloseString();

        // An empty value removes the inline overflow style, so whatever the stylesheet sets
        // applies again.
        String bodyClass = "jQuery('body').css('overflow', '');";
        return bodyClass + closeStr;
    }

    public T getElement() {
        return element;
    }

    public void setElement(T element) {
        this.element = element;
    }

}
