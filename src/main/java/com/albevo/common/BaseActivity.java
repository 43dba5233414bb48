/*
 * Fixes the order in which a screen builds itself: onCreate calls initWindow before the layout is
 * inflated, then initView, loadData and setupViews. Subclasses override only the hooks they need.
 */
package com.albevo.common;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: window setup, then the layout, then the views and data hooks.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView because some window features can only be requested
        // before content is added.
        initWindow();
        setContentView(getLayoutId());
        initView();
        loadData();
        setupViews();
    }

    public abstract int getLayoutId();

    /** Runs before the content view is set. */
    public void initWindow() {
    }

    public void initView() {
    }

    /** Runs before setupViews. */
    public void loadData() {
    }

    public void setupViews() {
    }
}
