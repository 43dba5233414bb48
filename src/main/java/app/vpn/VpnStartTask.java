/*
 * Wraps a Tun2socks start with a prepared Trojan server and options in a Callable that returns
 * null, so it can be submitted to an executor.
 */
package app.vpn;

import com.fast.secure.free.trojan.TrojanProtocol;
import com.fast.secure.free.trojan.TrojanServer;

import java.util.concurrent.Callable;

import tun2socks.Tun2socksStartOptions;

public final class VpnStartTask implements Callable {
    private final TrojanServer server;
    private final Tun2socksStartOptions options;

    public VpnStartTask(
            TrojanServer server,
            Tun2socksStartOptions options) {

        this.server = server;
        this.options = options;
    }

    @Override
    public final Object call() {
        TrojanProtocol.startTun2socks(server, options);
        return null;
    }
}
