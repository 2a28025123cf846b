package com.ixvoza.application.web.components;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.util.string.Strings;

/**
 * SimpleMultilineLabel component that allows to display multiple lines text by escaping the HTML
 * special characters and joining the lines with HTML line breaks.
 */
public class SimpleMultilineLabel extends Label {

    private static final long serialVersionUID = 1L;

    public SimpleMultilineLabel(String id, List<String> lines) {
        super(id, escapeAndJoinLines(lines));
        // Escaping already happened line by line, so model escaping is turned off to keep the
        // <br/> tags as markup.
        setEscapeModelStrings(false);
    }

    /**
     * We need to escape the HTML special characters and to append the new line break.
     * 
     */
    private static String escapeAndJoinLines(List<String> lines) {
        List<String> escapedLines = new ArrayList<String>();
        for (String line : lines) {
            // Null lines become empty strings, so they still produce a line break.
            line = StringUtils.defaultString(line);
            CharSequence escaped = Strings.escapeMarkup(line, true, true);
            escapedLines.add(escaped.toString());
        }
        // For example, "a<b" and "c" give "a&lt;b<br/>c".
        return StringUtils.join(escapedLines, "<br/>");
    }

}
