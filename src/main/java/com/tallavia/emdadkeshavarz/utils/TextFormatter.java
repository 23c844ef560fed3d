package com.tallavia.emdadkeshavarz.utils;

/**
 * Prepares text for display: ASCII digits become Persian digits (U+06F0-06F9). The rest of the text
 * is kept as it is.
 */
public class TextFormatter {

    public static String format(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9') {
                builder.append((char) ('\u06F0' + (c - '0')));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * A number, such as the user's mobile, for display.
     */
    public static String formatNumber(String number) {
        return format(number);
    }
}
