package app.server.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.server.exception.VpnException;

/**
 * Describe lifecycle of VPN service.
 */
public interface ServiceLifecycle {
    /**
     * Set profile for connect to VPN.
     *
     * @param bundle profile data.
     * @throws VpnException if the profile cannot be set.
     */
    void setProfile(Bundle bundle) throws VpnException;

    /**
     * Initialize with the given preferences.
     *
     * @param pref pref object
     */
    void init(SharedPreferences pref);

    /**
     * Function replace normal onStartCommand function in Service.
     *
     * @param intent  intent from startService / startForegroundService / OS start service after restart / ...
     * @param flags   Additional data about this start request.
     * @param startId unique integer for every start request.
     * @return same as Android OS service lifecycle.
     */
    int onStartCommand(Intent intent, int flags, int startId);

    /**
     * Function replace normal onDestroy function in Service.
     */
    void onDestroy();

    /**
     * Function replace onTaskRemoved function in Service.
     *
     * @param intent The original root Intent that was used to launch the task that is being removed.
     */
    void onTaskRemoved(Intent intent);

    /**
     * Function replace onRevoke function in Service.
     */
    void onRevoke();
}
