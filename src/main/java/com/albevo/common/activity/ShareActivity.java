/*
 * A screen with no layout. It puts the store link into the share_app_text string, sends it as
 * plain text through the system chooser, and finishes.
 */
package com.albevo.common.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.albevo.common.R;

/**
 * Shares the app's store link through the system chooser, then closes; it has no layout.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String storeLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent sendIntent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, storeLink));
        startActivity(Intent.createChooser(sendIntent, null));
        // Finishing at once means that leaving the chooser returns to the screen that started this
        // one.
        finish();
    }
}
