// Stand-in for the RCT API's Text: a plain display text.
package com.gitlab.srcmc.rctapi.api.util;

public class Text {
    private final String text;

    private Text(String text) {
        this.text = text;
    }

    public static Text literal(String text) {
        return new Text(text);
    }

    public String getString() {
        return text;
    }
}
