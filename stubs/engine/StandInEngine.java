/* Stand-in for the native VPN engines that the wraps name (OpenProtocol, CharonVpnService), which
 * can't be had here: it checks that the profile holds the keys its wrap builds, reports connecting
 * (0) then connected (1) without opening a tunnel, and on the stop broadcast, onRevoke or
 * onDestroy reports stopped (3) and unregisters its receiver. */
package engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.server.exception.VpnException;
import app.server.service.ServiceLifecycle;
import app.server.service.VpnController;

public abstract class StandInEngine implements ServiceLifecycle {
    private final List<String> profileKeys;
    public final VpnService mVpnService;
    public final VpnController mController;
    public final String mProtocolAction;
    private BroadcastReceiver mStopReceiver;

    protected StandInEngine(VpnService vpnService, VpnController controller, String name, String... profileKeys) {
        this.profileKeys = Arrays.asList(profileKeys);
        mVpnService = vpnService;
        mController = controller;
        mProtocolAction = name;
    }

    @Override
    public void setProfile(Bundle profile) throws VpnException {
        Set<String> missing = new HashSet<>(profileKeys);
        if (profile != null) {
            missing.removeAll(profile.keySet());
        }
        if (!missing.isEmpty()) {
            throw new VpnException("The keys in this profile map must contain " + missing);
        }
    }

    @Override
    public void init(SharedPreferences pref) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mController.setStatusCode(0);
        registerStopReceiver();
        mController.setStatusCode(1);
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stop();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
    }

    @Override
    public void onRevoke() {
        stop();
    }

    private void registerStopReceiver() {
        if (mStopReceiver != null) {
            return;
        }
        final String action = "com.fast.secure.free.base.8CA5451F" + mProtocolAction;
        mStopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (action.equals(intent.getAction())) {
                    stop();
                }
            }
        };
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mVpnService.registerReceiver(mStopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mVpnService.registerReceiver(mStopReceiver, filter);
        }
    }

    private void stop() {
        if (mStopReceiver != null) {
            try {
                mVpnService.unregisterReceiver(mStopReceiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
            mStopReceiver = null;
        }
        if (mController.getState() != 3) {
            mController.setStatusCode(3);
        }
    }
}
