/*
 * Hooks for releasing, starting from an intent, and toggling the VPN.
 */
package app.vpn.service;

import android.content.Intent;

public interface VpnLifecycleCallbacks {

    void release();

    void onStartIntent(Intent intent);

    void toggle();
}
