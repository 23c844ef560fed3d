// Part of the SunDatePicker stand-in: writes the Latin digits of a text as Persian digits, as the
// picker shows its numbers.
package com.alirezaafkar.sundatepicker.components;

public class PersianDigits {

    /** "1397/03/07" becomes "۱۳۹۷/۰۳/۰۷"; other characters stay as they are. */
    public static String toPersian(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            builder.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + (c - '0')) : c);
        }
        return builder.toString();
    }
}
