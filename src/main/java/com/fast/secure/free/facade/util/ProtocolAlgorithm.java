/*
 * Binds to a VPN service 100 ms after construction and registers itself to receive that service's
 * status updates. It records status changes in shared preferences: status 1 clears the 8BD41339
 * marker, and status 3 arriving right after status 0 stores the current time under that marker.
 * get() reads the last-run protocol and this marker to pick the next protocol. When the activity
 * is destroyed, it removes its listener and unbinds.
 */
package com.fast.secure.free.facade.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.locale.LocaleUtils;
import app.prefs.KVHelper;
import app.server.service.StatusCallback;
import app.server.service.VpnController;
import app.vpn.service.BaseVpnService;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProtocolAlgorithm implements StatusCallback, DefaultLifecycleObserver {
    public final Context context;
    public VpnController client;
    public boolean bound;
    public boolean connected;
    /**
     * Last status received other than 2 or -1; it starts at -1.
     */
    public int state = -1;

    public ProtocolAlgorithm(AppCompatActivity activity, Class<? extends BaseVpnService> baseServiceClass) {
        context = activity;
        activity.getLifecycle().addObserver(this);

        // 使用 Handler.postDelayed 并指定 Looper
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // An activity destroyed within the delay has had its onDestroy, which can't unbind.
            if (activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
            final Intent baseIntent = new Intent(context, baseServiceClass);
            baseIntent.setAction("com.fast.secure.free.base.2AB86BEB");
            // Records whether binding succeeded, so that onDestroy unbinds only a connection that
            // exists.
            bound = context.bindService(baseIntent, this.connection, Context.BIND_AUTO_CREATE);
        }, 100);
    }

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            final BaseVpnService.LocalBinder binder = (BaseVpnService.LocalBinder) service;
            final BaseVpnService vpnService = binder.getService();
            client = vpnService;
            // Guards against adding this listener twice when the service reconnects, while client
            // still points at the new instance.
            if (connected) return;

            // The listener is added to the list directly but removed through removeStatusListener.
            vpnService.stateListeners.add(ProtocolAlgorithm.this);
            connected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (client != null && connected) {
                client.removeStatusListener(ProtocolAlgorithm.this);
                connected = false;
            }
            client = null;
        }
    };

    /**
     * The protocol for the automatic choice: the one that ran last (CBBBFFE3), or the next enabled
     * one when a start has ended without connecting since the last connection (8BD41339). The
     * first enabled protocol when none ran yet.
     */
    public String get() {
        SharedPreferences preferences = ((KVHelper) KVHelper.get()).preferences;
        List<String> protocols = LocaleUtils.getEnabledProtocols();
        // indexOf gives -1 when nothing is stored or the stored protocol is no longer enabled.
        int last = protocols.indexOf(preferences.getString("CBBBFFE3", ""));
        if (last < 0) {
            // Falls back to "1" when no protocol is enabled.
            return protocols.isEmpty() ? "1" : protocols.get(0);
        }
        // Example: with enabled protocols [A, B, C], last = 2 and the marker set, (2 + 1) % 3 = 0,
        // so A is chosen.
        return preferences.contains("8BD41339") ? protocols.get((last + 1) % protocols.size()) : protocols.get(last);
    }

    @Override
    public void onStatus(int status, String message) {
        switch (status) {
            case 1: {
                ((KVHelper) KVHelper.get()).remove(new String[]{"8BD41339"});
                break;
            }
            case 3: {
                // The marker is written only when status 3 directly follows a recorded 0.
                if (state == 0) {
                    long currentTimestamp = System.currentTimeMillis();
                    if (currentTimestamp > 0) {
                        ((KVHelper) KVHelper.get()).preferences
                                .edit()
                                .putLong("8BD41339", currentTimestamp)
                                .apply();
                    }
                }
                break;
            }
        }

        // Statuses 2 and -1 leave state untouched, so a sequence of 0, 2, 3 still counts as 3
        // following 0.
        if (status != 2 && status != -1) {
            state = status;
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (client != null && connected) {
            client.removeStatusListener(ProtocolAlgorithm.this);
            connected = false;
        }
        if (bound) {
            context.unbindService(connection);
        }
        owner.getLifecycle().removeObserver(this);
    }
}
