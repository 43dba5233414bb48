/*
 * Publishes the application itself as LocaleUtils' shared static context once a base context is
 * attached.
 */
package app.base;

import android.app.Application;
import android.content.Context;

import app.locale.LocaleUtils;

/**
 * The application's base: makes the application context reachable for the static helpers.
 */
public class BaseApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set right after super, which runs before onCreate, so static helpers can use the context
        // from then on.
        LocaleUtils.context = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
