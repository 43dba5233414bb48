/*
 * Looks up each configured key in the secure settings table, falling back to the system table, and
 * collects the values it finds into a SettingsInfo as (key, value) pairs.
 */
package app.device.identity;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Pair;

import java.util.Locale;

import app.device.info.DeviceInfo;
import app.device.info.SettingsInfo;

public class SettingsSource implements DeviceInfoSource {

    public final ContentResolver resolver;
    public final String[] settingKeys;

    public SettingsSource(Context ctx, String[] settingKeys) {
        this.resolver = ctx.getContentResolver();
        this.settingKeys = settingKeys;
    }

    @Override
    public DeviceInfo collect() {
        // A null or empty key array gives null instead of an empty info.
        if(settingKeys == null || settingKeys.length == 0) {
            return null;
        }

        SettingsInfo info = new SettingsInfo();
        for(String key: settingKeys) {
            // Both tables are queried with the key lowercased under Locale.US, but the pair keeps
            // the caller's spelling: "ADB_ENABLED" is queried as "adb_enabled" yet stored as
            // "ADB_ENABLED".
            String value = Settings.Secure.getString(resolver, key.toLowerCase(Locale.US));
            if(value == null) {
                value = Settings.System.getString(resolver, key.toLowerCase(Locale.US));
            }
            // A key found in neither table is left out.
            if(value != null) {
                info.settings.add(new Pair<>(key, value));
            }
        }
        return info;
    }
}
