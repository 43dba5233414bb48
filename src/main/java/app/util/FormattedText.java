/*
 * Pairs a price's plain text with the text meant for display, which may carry spans.
 */
package app.util;

public class FormattedText {
    public CharSequence plainText;
    public CharSequence spannedText;
}
