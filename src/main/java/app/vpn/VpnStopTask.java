/*
 * Stateless singleton Callable that stops Tun2socks and returns null; the private constructor
 * keeps instance as the only object.
 */
package app.vpn;

import com.fast.secure.free.trojan.TrojanProtocol;

import java.util.concurrent.Callable;

public final class VpnStopTask implements Callable {
    public static final VpnStopTask instance = new VpnStopTask();

    private VpnStopTask() {
    }

    @Override
    public final Object call() {
        TrojanProtocol.stopTun2socks();
        return null;
    }
}
