/*
 * Fills two text views when the screen is created: the label from the application info, and the
 * version from LocaleUtils.getAppVersion formatted into the about_version string resource.
 */
package com.albevo.common.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.albevo.common.R;

import app.locale.LocaleUtils;

/**
 * The app's name and version, both from the package.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        PackageManager packageManager = getPackageManager();
        ((TextView) findViewById(R.id.about_app_name)).setText(getApplicationInfo().loadLabel(packageManager));
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, LocaleUtils.getAppVersion(this)));
    }
}
