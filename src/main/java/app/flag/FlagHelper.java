package app.flag;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.Locale;

public class FlagHelper {

    /**
     * Return resource of flag image; if the code is empty or unknown, return zero.
     *
     * @param context     Android context
     * @param countryCode country code
     * @return flag drawable resource, or 0
     */
    @DrawableRes
    public static int getFlagResource(@NonNull Context context, @NonNull String countryCode) {
        // Empty input returns 0 without a resource lookup.
        if (TextUtils.isEmpty(countryCode)) {
            return 0;
        }
        // Resource names are lowercase, so "US" becomes flag_us; the English locale keeps this
        // mapping independent of the device language.
        String resourceName = "flag_" + countryCode.toLowerCase(Locale.ENGLISH);
        @DrawableRes
        int res = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        // getIdentifier gives 0 when no drawable has that name, and the caller receives it as is.
        if (res == 0) {
            String.format("CountryCode `%s` is wrong!", countryCode);
        }
        return res;
    }
}
