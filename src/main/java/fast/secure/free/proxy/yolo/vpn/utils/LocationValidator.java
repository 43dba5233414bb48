/*
 * Validator that reads ServerRepository's default city on every call and passes only when it is
 * non-null and non-empty, so an empty string fails the same way as null.
 */
package fast.secure.free.proxy.yolo.vpn.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fast.secure.free.facade.util.interceptors.Validator;

import app.server.select.ServerRepository;

/**
 * Passes when a location is selected; the automatic choice "default_city" counts as one.
 */
public class LocationValidator extends Validator {
    public LocationValidator(Context context) {
        super(context);
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(ServerRepository.getDefaultCity());
    }
}
