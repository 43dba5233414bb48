/*
 * Polls each time its Timer fires until a stored string is non-empty or the shared failure counter
 * reaches 8. It then has the manager's handler run startVpn and stops the timer.
 */
package app.proxy.task;

import android.text.TextUtils;

import com.fast.secure.free.facade.manager.ProxyManagerImpl;

import app.prefs.settings.AppConfig;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectCheckTask extends TimerTask {
    /**
     * Restarts the VPN once the stored value is available, or after the
     * eighth run at the latest.
     */
    public final ProxyManagerImpl manager;
    public final Timer timer;

    public ConnectCheckTask(ProxyManagerImpl manager, Timer timer) {
        this.manager = manager;
        this.timer = timer;
    }

    @Override
    public void run() {
        manager.connectionState.failCount.incrementAndGet();
        String value = AppConfig.getStringOne();
        // Starting from 0 with an empty value, runs 1 to 7 return early and run 8 restarts.
        boolean shouldRestart = manager.connectionState.failCount.get() >= 8 || !TextUtils.isEmpty(value);

        if (!shouldRestart) {
            return;
        }

        manager.handler.post(() -> manager.startVpn());
        timer.cancel();
        timer.purge();
    }
}
