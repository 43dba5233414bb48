/*
 * Turns a store price string into display text for a subscription offer. format returns a
 * FormattedText whose plainText is the reformatted price. Its spannedText also carries a message
 * from a string resource, either styled for a view or joined as a plain string. On empty input or
 * any parsing failure, both fields fall back to the raw input.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import androidx.annotation.StringRes;

import java.text.NumberFormat;
import java.util.Locale;

public class PriceFormatter {

  /**
   * Splits a price string into its leading non-digit prefix (such as a currency symbol) and its
   * number, formats the number for the current locale and appends the given message.
   */
  public static FormattedText format(Context context, String priceStr, boolean forView,
                                             @StringRes int messageResId) {
    String extraMessage = context.getString(messageResId);
    FormattedText formatted = new FormattedText();

    if (!TextUtils.isEmpty(priceStr)) {
      try {
        // Skip the currency symbol
        int i = 0;
        while (i < priceStr.length() && !Character.isDigit(priceStr.charAt(i))) {
          i += 1;
        }

        String currencyPart = priceStr.substring(0, i);
        float price = Float.parseFloat(priceStr.substring(i));
        int roundedPrice = Math.round(price);

        String priceTxt;
        // Whole prices use the locale's number format without decimals (5.0 gives "5", and 1000
        // gives "1,000" in English). Other prices keep two decimals with the locale's separator,
        // so 4.99 gives "4,99" under a German locale.
        if (price == roundedPrice) {
          priceTxt = NumberFormat.getNumberInstance(Locale.getDefault()).format(roundedPrice);
        } else {
          priceTxt = String.format(Locale.getDefault(), "%.2f", price);
        }

        formatted.plainText = currencyPart + priceTxt;

        // Example: "$4.99" with the message "/month" gives "$4.99 /month". The span over
        // characters 1 to 5 enlarges "4.99" to 1.3 times, and the span over 0 to 5 makes "$4.99"
        // bold.
        if (forView) {
          String formattedText;
          if (TextUtils.isEmpty(extraMessage)) {
            formattedText = currencyPart + priceTxt;
          } else {
            formattedText = currencyPart + priceTxt + " " + extraMessage;
          }
          SpannableString result = new SpannableString(formattedText);

          result.setSpan(
              new RelativeSizeSpan(1.3f),
              currencyPart.length(),
              currencyPart.length() + priceTxt.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

          result.setSpan(
              new StyleSpan(Typeface.BOLD),
              0,
              currencyPart.length() + priceTxt.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

          formatted.spannedText = result;
        } else {
          // No spans here, and the space is added even when the message is empty.
          formatted.spannedText = currencyPart + priceTxt + ' ' + extraMessage;
        }

        return formatted;
      } catch (Exception e) {
      }
    }
    // Return the original string if an exception was encountered
    formatted.plainText = priceStr;
    // Reached for empty or null input and after any exception. A null priceStr gives the text
    // "null" followed by a space and the message.
    formatted.spannedText = priceStr + ' ' + extraMessage;
    return formatted;
  }
}
