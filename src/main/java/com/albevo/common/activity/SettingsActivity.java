/*
 * Binds each switch in the settings layout to a boolean in the shared preferences from
 * AppPreferences. onCreate binds the two switches once, and every flip is written back straight
 * away.
 */
package com.albevo.common.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.albevo.common.R;

import app.util.AppPreferences;

/**
 * The user's switches: connect when the app starts (read by MainActivity) and the VPN notification
 * (read by the VPN service). The layout's about entry calls the subclass's openAboutUs.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The defaults differ: connecting at start is off and the notification is on until the
        // user changes them. Each must match the default used by the code that reads that key.
        bindSwitch(R.id.switch_connect_when_start, "connect_when_start_app", false);
        bindSwitch(R.id.switch_notification, "open_notification", true);
    }

    /** Shows the stored value under the key (with the readers' default) and stores each change. */
    public void bindSwitch(int id, String key, boolean defaultValue) {
        SharedPreferences preferences = AppPreferences.Holder.INSTANCE.getPreferences();
        SwitchCompat switchView = findViewById(id);
        // The stored state is set before the listener is attached, so showing it doesn't write it
        // back. apply writes asynchronously, but readers of the same preferences object see the
        // new value at once.
        switchView.setChecked(preferences.getBoolean(key, defaultValue));
        switchView.setOnCheckedChangeListener((button, checked) -> preferences.edit().putBoolean(key, checked).apply());
    }
}
