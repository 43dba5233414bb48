/*
 * Stub service whose onBind returns null, so any client binding to it receives no binder.
 */
package com.fast.secure.free.base.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class ProtocolDiscoveryService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
