package app.proxy.task;

import ads.interstitial.AdState;
import app.ads.AdsManager;
import app.vpn.service.AdsProvider;
import com.fast.secure.free.facade.manager.ProxyManagerImpl;

import java.util.Timer;
import java.util.TimerTask;

public class ReconnectTask extends TimerTask {
    /**
     * Restarts the VPN once an ads provider is set and its interstitial is not
     * showing, or after the eighth run at the latest.
     */

    public final ProxyManagerImpl manager;
    public final Timer timer;

    public ReconnectTask(ProxyManagerImpl manager, Timer timer) {
        this.manager = manager;
        this.timer = timer;
    }

    @Override
    public void run() {
        // Counts every run; from the eighth run on, the restart happens regardless of ad state.
        manager.connectionState.reconnectCount.incrementAndGet();
        boolean shouldRestart = true;

        if (manager.connectionState.reconnectCount.get() < 8) {
            AdsProvider adLoader = manager.adsProvider;

            // Whether an interstitial is on screen is the process-wide AdState.showing flag.
            if (adLoader == null
                    || AdState.showing.get()) {
                shouldRestart = false;
            }
        }

        if (shouldRestart) {
            manager.handler.post(() -> manager.startVpn());
            // Reset so a later scheduling starts counting from zero again.
            manager.connectionState.reconnectCount.set(0);
            // Stops further runs on this timer; purge drops the cancelled tasks.
            timer.cancel();
            timer.purge();
        }
    }
}
