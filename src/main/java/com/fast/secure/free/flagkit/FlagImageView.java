/*
 * An ImageView that shows a country flag picked from a country code. Each constructor passes its
 * attributes to applyAttributes, which fixes center-crop scaling with adjusted bounds and then
 * reads the countryCode XML attribute, using the default locale's country when that attribute is
 * empty. setCountryCode upper-cases the code and looks up a drawable through FlagHelper only when
 * the code differs from the stored one. The public scale-type and view-bounds setters ignore their
 * calls, so the scaling set here stays in place.
 */
package com.fast.secure.free.flagkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.flag.FlagHelper;

import java.util.Locale;

@SuppressLint("AppCompatCustomView")
public class FlagImageView extends ImageView {

    public static final String CLASS_NAME = FlagImageView.class.getCanonicalName();

    public String countryCode;

    public FlagImageView(Context context) {
        super(context);
        applyAttributes(null);
    }

    public FlagImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public FlagImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    /**
     * Calls are ignored so that callers and XML cannot replace the center-crop scaling that
     * applyAttributes sets through super.
     */
    @Deprecated
    @Override
    public void setScaleType(ScaleType scaleType) {
        // no-op
    }

    @Deprecated
    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // no-op
    }

    /**
     * Goes through super.setScaleType and super.setAdjustViewBounds because this class's overrides
     * discard calls. In edit mode it returns after the scaling is set, so layout previews show no
     * flag. With null attrs, as from the one-argument constructor, no code is set and countryCode
     * stays null.
     */
    public final void applyAttributes(@Nullable AttributeSet attrs) {
        super.setScaleType(ScaleType.CENTER_CROP);
        super.setAdjustViewBounds(true);

        if (isInEditMode()) {
            return;
        }

        if(attrs != null){
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FlagImageView, 0, 0);
            try {
                String countryCode = ta.getString(R.styleable.FlagImageView_countryCode);
                // A missing or empty attribute falls back to the default locale's country, e.g. a
                // default locale of en_US gives "US".
                if (!TextUtils.isEmpty(countryCode)) {
                    setCountryCode(countryCode);
                } else {
                    Locale defaultLocale = Locale.getDefault();
                    setCountryCode(defaultLocale.getCountry());
                    countryCode = defaultLocale.getCountry();
                }
            } finally {
                ta.recycle();
            }
        }
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(Locale locale) {
        setCountryCode(locale.getCountry());
    }

    /**
     * Set a new country code to this view.
     * country code is converted to a flag resource and then applied to the view.
     *
     * @param countryCode the country code to be shown. (eg. "US", "FR", "DK")
     */
    public void setCountryCode(@Nullable String countryCode) {
        // Null or empty input normalises to an empty code, which differs from the initial null, so
        // the first call still runs a lookup. "fr" becomes "FR", and a later call with "FR" or
        // "fr" skips the lookup and keeps the current image. Locale.ENGLISH keeps upper-casing
        // independent of the device locale.
        String newCode = "";
        if (!TextUtils.isEmpty(countryCode)) {
            newCode = countryCode.toUpperCase(Locale.ENGLISH);
        }

        if (!TextUtils.equals(newCode, this.countryCode)) {
            this.countryCode = newCode;
            int flagRes = FlagHelper.getFlagResource(getContext(), this.countryCode);
            setImageResource(flagRes);
        }
    }
}
