package app.util2;

public class FormattedText {
    public CharSequence plainText;
    public CharSequence spannedText;
}
