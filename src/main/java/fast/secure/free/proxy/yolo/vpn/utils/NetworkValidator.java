/*
 * Validator that asks LocaleUtils.isNetworkAvailable, with the context held by the Validator base,
 * afresh on every call.
 */
package fast.secure.free.proxy.yolo.vpn.utils;

import android.content.Context;

import com.fast.secure.free.facade.util.interceptors.Validator;

import app.locale.LocaleUtils;

/**
 * Passes when the device has a connected network.
 */
public class NetworkValidator extends Validator {
    public NetworkValidator(Context context) {
        super(context);
    }

    @Override
    public boolean isValid() {
        return LocaleUtils.isNetworkAvailable(context);
    }
}
