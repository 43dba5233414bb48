/*
 * Reads the secure-settings Android ID through the content resolver taken from the context, and
 * wraps it in an AndroidIdInfo; if the setting has no value, it returns null.
 */
package app.device.identity;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import app.device.info.AndroidIdInfo;
import app.device.info.DeviceInfo;

public class AndroidIdSource implements DeviceInfoSource {

    public final ContentResolver resolver;

    public AndroidIdSource(Context ctx) {
        this.resolver = ctx.getContentResolver();
    }

    @Override
    public DeviceInfo collect() {
        String value = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        // A missing ID gives null rather than an empty info, which the interface allows.
        if(value != null) {
            AndroidIdInfo info = new AndroidIdInfo();
            info.androidId = value;
            return info;
        } else {
            return null;
        }
    }
}
