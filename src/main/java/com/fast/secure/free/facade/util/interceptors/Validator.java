/*
 * Abstract base for a yes-or-no check. It holds the Context given at construction and a settable
 * VpnLifecycleCallbacks reference, and subclasses implement isValid().
 */
package com.fast.secure.free.facade.util.interceptors;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.vpn.service.VpnLifecycleCallbacks;

public abstract class Validator {
    @Keep
    public Validator(@NonNull Context context) {
        this.context = context;
    }

    public final Context context;
    public VpnLifecycleCallbacks callbacks;

    /**
     * @return the result of this validator's check
     */
    abstract public boolean isValid();

}
