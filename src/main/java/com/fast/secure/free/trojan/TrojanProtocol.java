/*
 * Runs one VPN session for a VpnService. setProfile validates the profile and stores it, and
 * configures the shared server through VpnSetup. onStartCommand then builds a TUN interface that
 * routes all IPv4 traffic, and IPv6 when enabled, gives its descriptor to tun2socks aimed at a
 * local SOCKS5 port, and starts the native trojan client and tun2socks on a background executor.
 * One second after that start, an HTTP request through the local port tests the link: success
 * moves the controller's status to 1 and failure shuts down. The stop broadcast, revoke and failed
 * tests all lead to shutdown, and a network callback keeps the underlying network current while
 * the session runs.
 */
package com.fast.secure.free.trojan;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.server.crypto.TorrentAppList;
import app.server.exception.VpnException;
import app.server.model.Credentials;
import app.server.model.ServerInfo;
import app.server.service.ServiceLifecycle;
import app.server.service.VpnController;
import app.vpn.VpnSetup;
import app.vpn.VpnStartTask;
import app.vpn.VpnStopTask;
import net.ping.PingCallback;
import net.ping.PingClient;

import freeport.Freeport;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import tun2socks.Tun2socks;
import tun2socks.Tun2socksStartOptions;

/**
 * Trojan protocol.
 */
@Keep
public class TrojanProtocol implements ServiceLifecycle, PingClient.ResultListener {

    /**
     * TUN client address. It is added with prefix length 30, which puts the interface on a
     * four-address private subnet.
     */
    public static final String PRIVATE_VLAN4_CLIENT = "172.19.0.1";

    // fc00::/7 Unique Local Address
    public static final String PRIVATE_VLAN6_CLIENT = "fdfe:dcba:9876::1";

    /**
     * Loopback host where tun2socks sends traffic and where the connection test connects. The port
     * is chosen anew on each start.
     */
    public static final String TUN2SOCKS5_SERVER_HOST = "127.0.0.1";

    public static final String TAG = "TrojanProtocol";

    /**
     * Appended to a fixed action prefix to form the stop broadcast action, so each instance reacts
     * only to its own protocol's stop intent.
     */
    public final String mProtocolAction;
    public final VpnService mVpnService;
    public final VpnController mProxyService;
    /**
     * Set in setProfile and given to both the TUN builder and tun2socks, so both sides use the
     * same packet size.
     */
    public int mMtu;
    /**
     * Main-looper handler. It runs the delayed connection test, delayed failure reports and the
     * executor timeout watchdog, so all of these run on the main thread.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    public boolean isDisallowSelf;
    /**
     * Filled by setProfile. applyApplicationOrientedRule adds the torrent package list, and
     * optionally this app's package, to this same set.
     */
    public Set<String> disallowedApps;

    // Current VPN interface
    public ParcelFileDescriptor pfd;
    public final NetworkMonitor networkConnectivityMonitor = new NetworkMonitor();
    /**
     * Fair lock that serialises status writes in setState.
     */
    public final Lock lock = new ReentrantLock(true);
    public static final String CONNECTION_TEST_URL = "https://www.google.com";
    /**
     * Set to true only after a callback registers without error, so stopNetworkConnectivityMonitor
     * unregisters only a callback that was actually registered.
     */
    public boolean networkConnectivityMonitorStarted = false;

    public BroadcastReceiver mStopBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (("com.fast.secure.free.base.8CA5451F" + mProtocolAction).equals(action)) {
                stop();
            }
        }
    };
    /**
     * Local SOCKS5 port chosen in onStartCommand. testConnection connects to it.
     */
    public long tun2socksPort;
    /**
     * Set right after the test request is queued. onResult measures elapsed time from it.
     */
    public long testTimeMillis;

    public TrojanProtocol(VpnService vpnService, VpnController proxyService, String protocolName) {
        mVpnService = vpnService;
        mProxyService = proxyService;
        mProtocolAction = protocolName;

        IntentFilter intentFilter = new IntentFilter();
        // On API 33 and above, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this
        // app. Older versions have no flag.
        intentFilter.addAction("com.fast.secure.free.base.8CA5451F" + protocolName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            vpnService.registerReceiver(mStopBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            vpnService.registerReceiver(mStopBroadcastReceiver, intentFilter);
        }

        // A native load failure is announced once, through a local broadcast. After that,
        // startTun2socks and stopTun2socks skip the native calls and only drive tun2socks.
        if (JNIHelper.libraryLoadFailed) {
            LocalBroadcastManager.getInstance(vpnService).sendBroadcast(
                    new Intent("com.fast.secure.free.base.BCF11C78"));
        }
    }

    @Override
    public void init(SharedPreferences sharedPreferences) {
        VpnSetup.installCaCert(mVpnService.getApplicationContext(), sharedPreferences);
    }

    /**
     * Unregisters the stop receiver and the network monitor.
     */
    @Override
    public void onDestroy() {
        // Sets status 3 directly instead of going through shutdown. Nulling the receiver makes a
        // second onDestroy skip unregistering, and IllegalArgumentException covers a receiver that
        // was never registered.
        setState(3);
        if (mStopBroadcastReceiver != null) {
            try {
                mVpnService.unregisterReceiver(mStopBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
            mStopBroadcastReceiver = null;
        }
        stopNetworkConnectivityMonitor();
        pfd = null;
    }

    /**
     * Called when the connection test is complete
     *
     * @param host     The URL that was requested
     * @param reqTime  The time the request took
     * @param log      Any message (typically would be a success or any exception message)
     * @param complete Whether the connection test completed successfully or not
     */
    @Override
    public void onResult(String host, boolean complete, long reqTime, String log) {
        // Successes are reported at once, and failures are held until 10 s after the test began.
        // Example: a failure that arrives 3000 ms after testTimeMillis gives delta 3000, so
        // onTestResult is posted 7000 ms later.
        final long delta = SystemClock.elapsedRealtime() - testTimeMillis;
        final long delayMillis = TimeUnit.SECONDS.toMillis(10);
        // a failure is reported no earlier than 10 seconds after the test started.
        if (complete || delta >= delayMillis) {
            onTestResult(host, complete, reqTime, log);
        } else {
            mHandler.postDelayed(() -> onTestResult(host, complete, reqTime, log), delayMillis - delta);
        }
    }

    @Override
    public void onRevoke() {
        stop();
    }

    /**
     * Start the VPN
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // setProfile must have run first, because disallowedApps, mMtu and VpnSetup.server are all
        // read below.
        setState(0);
        final VpnService.Builder builder = mVpnService.new Builder();
        applyApplicationOrientedRule(builder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and above, the VPN is declared unmetered, so the system does not treat
            // traffic through it as metered.
            builder.setMetered(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) mVpnService.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // Starts with the currently active network as the underlying network. NetworkMonitor
            // updates this later as networks change.
            final Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                builder.setUnderlyingNetworks(new Network[]{activeNetwork});
            }
        }
        final TrojanServer trojanServer = VpnSetup.server;
        boolean enableIPv6 = trojanServer.getEnableIpv6();
        // If the app_name lookup throws, the session label stays empty and setup continues.
        String session = "";
        try {
            session = mVpnService.getString(
                    mVpnService.getResources().getIdentifier(
                            "app_name", "string", mVpnService.getPackageName()));
        } catch (Exception ignore) {
            // do nothing
        }
        builder.setSession(session);
        builder.setMtu(mMtu);
        // private VLAN4 client
        builder.addAddress(PRIVATE_VLAN4_CLIENT, 30);
        // private VLAN6 client
        if (enableIPv6) {
            builder.addAddress(PRIVATE_VLAN6_CLIENT, 126);
        }
        // route ip v4 all
        builder.addRoute("0.0.0.0", 0);
        // route ip v6 all
        if (enableIPv6) {
            builder.addRoute("::", 0);
        }
        // dns
        builder.addDnsServer("8.8.8.8");
        builder.addDnsServer("8.8.4.4");
        builder.addDnsServer("1.1.1.1");
        builder.addDnsServer("1.0.0.1");
        if (enableIPv6) {
            builder.addDnsServer("2001:4860:4860::8888");
            builder.addDnsServer("2001:4860:4860::8844");
        }
        // establish returns null when the app is not prepared as a VPN, for example after consent
        // is withdrawn. The service then stops and asks not to be restarted.
        pfd = builder.establish();
        if (pfd == null) {
            stop();
            return Service.START_NOT_STICKY;
        }
        // Handover file descriptor to tun2socks5
        int tun2socksFD = pfd.detachFd();

        startNetworkConnectivityMonitor();

        // Choose a local port for tun2socks5 server
        long tun2socks5ServerPort = 1081;
        try {
            tun2socks5ServerPort = Freeport.getFreePort();
        } catch (Exception e) {
            // use common port
        }

        // The trojan server's local listener uses the same port that tun2socks will connect to.
        trojanServer.setLocalPort((int) tun2socks5ServerPort);

        // for port test result
        this.tun2socksPort = tun2socks5ServerPort;

        // Execute tun2socks with the appropriate options
        final Tun2socksStartOptions tun2socks5Option = new Tun2socksStartOptions();
        tun2socks5Option.setTunFd(tun2socksFD);
        tun2socks5Option.setSocks5Server(TUN2SOCKS5_SERVER_HOST + ":" + tun2socksPort);
        tun2socks5Option.setEnableIPv6(enableIPv6);
        tun2socks5Option.setMTU(mMtu);

        Tun2socks.setLoglevel("none");
        tun2socks5Option.setFakeIPRange("");

        tun2socks5Option.toString();

        // Runs VpnStartTask on a background thread with a 5 s watchdog. onComplete runs on the
        // executor thread, and postDelayed moves the test to the main thread. A start error or
        // timeout sets status 3.
        executeAsync(new VpnStartTask(trojanServer, tun2socks5Option), new ResultCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // test the connection one second after tun2socks has started.
                mHandler.postDelayed(() -> testConnection(), 1000L);
            }

            @Override
            public void onError(Exception exception) {
                setState(3);
            }
        }, 5);

        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    /**
     * Stop VPN gracefully
     */
    private void stop() {
        shutdown();
    }

    /**
     * protect a socket
     */
    public boolean protect(int socket) {
        // A protected socket bypasses the VPN and uses the underlying network, so traffic sent to
        // the server does not loop back into the tunnel.
        return mVpnService.protect(socket);
    }

    /**
     * Load settings from profile map
     */
    @Override
    public void setProfile(@NonNull Bundle profile) throws VpnException {
        // Key order matters, because the reads below use index positions.
        final String[] keys = {
                "server",
                "user",
                "configStr",
                "mtu",
                "disallowedApps",
                "disallowSelf",
        };

        // Example: a profile without "mtu" and "disallowSelf" throws with both names in the
        // message, in HashSet order.
        if (!profile.keySet().containsAll(Arrays.asList(keys))) {
            final AbstractSet<String> diff = new HashSet<>(Arrays.asList(keys));
            diff.removeAll(profile.keySet());
            throw new VpnException("The keys in this profile map must contain " + diff);
        }
        try {
            // Wrong object types cast here fail with ClassCastException, which is wrapped in
            // VpnException. Bundle.getInt and getBoolean do not throw on a wrong type; they return
            // 0 or false.
            final ServerInfo serverInfo = (ServerInfo) profile.getSerializable(keys[0]);
            final Credentials credentials = (Credentials) profile.getSerializable(keys[1]);
            String configStr = profile.getString(keys[2]);
            mMtu = profile.getInt(keys[3]);
            disallowedApps = new HashSet<>(profile.getStringArrayList(keys[4]));
            isDisallowSelf = profile.getBoolean(keys[5]);
            VpnSetup.configureServer(serverInfo, credentials, configStr);
        } catch (ClassCastException e) {
            throw new VpnException(e);
        }
    }

    /**
     * Listens for network connectivity changes and reports the underlying network to VpnService
     */
    public class NetworkMonitor extends ConnectivityManager.NetworkCallback {

        /**
         * Each callback reports the given network as the only underlying network. onLost passes
         * null, which tells the system to follow the default network.
         */
        @Override
        public void onAvailable(@NonNull Network network) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                mVpnService.setUnderlyingNetworks(new Network[]{network});
            }
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                mVpnService.setUnderlyingNetworks(new Network[]{network});
            }
        }

        @Override
        public void onLost(@NonNull Network network) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                mVpnService.setUnderlyingNetworks(null);
            }
        }
    }

    /**
     * Builds an exclusion list: the profile's apps, the torrent package list, and this app when
     * disallowSelf is set. Each package on it is excluded from the tunnel.
     */
    private void applyApplicationOrientedRule(VpnService.Builder builder) {
        // The routing over VPN for a user, and packages: allow all, disallow some
        Set<String> disallowApplications = disallowedApps;
        disallowApplications.addAll(Arrays.asList(TorrentAppList.TORRENT_APP_PACKAGES));
        if (isDisallowSelf) {
            disallowApplications.add(mVpnService.getPackageName());
        }

        for (String app : disallowApplications) {
            try {
                builder.addDisallowedApplication(app);
            } catch (PackageManager.NameNotFoundException e) {
                // An uninstalled package is skipped; the state stays and the remaining packages
                // are still added.
            }
        }
    }

    /**
     * A single-thread executor runs the callable and then the callback task, in that order. The
     * callback task waits up to timeout seconds on the future. Separately, a main-thread watchdog
     * fires after timeout × 1000 ms (5 gives 5000 ms); if the pool has not terminated, it
     * interrupts the pool and reports a TimeoutException.
     */
    private <R> void executeAsync(@NonNull Callable<R> callable, @Nullable final ResultCallback<R> callback, int timeout) {
        final ExecutorService service = Executors.newSingleThreadExecutor();
        final Future<R> future = service.submit(callable);
        final TimeUnit unit = TimeUnit.SECONDS;
        final long totalTimeout = unit.toMillis(timeout);
        if (callback != null) {
            service.submit(() -> {
                try {
                    callback.onComplete(future.get(timeout, unit));
                } catch (Exception ex) {
                    callback.onError(ex);
                }
            });
        }
        // Accepts no new tasks but still runs the ones already submitted, so the pool terminates
        // once they finish.
        service.shutdown();

        this.mHandler.postDelayed(() -> {
            try {
                if (!service.isTerminated()) {
                    service.shutdownNow();
                    if (callback != null) {
                        callback.onError(new TimeoutException(String.format(
                                "Shutdown thread pool timed out after %s milliseconds", totalTimeout)));
                    }
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }, totalTimeout);
    }

    /**
     * The unlocked check skips locking when the status already matches. The recheck under the lock
     * avoids a second write when another thread set the same status in between.
     */
    private void setState(int newState) {
        if (mProxyService.getState() != newState) {
            lock.lock();
            try {
                if (mProxyService.getState() != newState) {
                    mProxyService.setStatusCode(newState);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Acts only when the started flag is set, and ignores exceptions from unregistering.
     */
    private void stopNetworkConnectivityMonitor() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) mVpnService.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (networkConnectivityMonitorStarted) {
                connectivityManager.unregisterNetworkCallback(networkConnectivityMonitor);
                networkConnectivityMonitorStarted = false;
            }
        } catch (Exception e) {
            // Ignore this exception
        }
    }

    /**
     * Order: status 2, network callback removed, VpnStopTask queued with a 3 s watchdog and no
     * callback, service stopped, status 3, foreground notification removed. Because the stop task
     * runs asynchronously, status 3 can be set before native teardown finishes.
     */
    private void shutdown() {
        setState(2);
        stopNetworkConnectivityMonitor();
        executeAsync(VpnStopTask.instance, null, 3);
        mVpnService.stopSelf();
        setState(3);
        mVpnService.stopForeground(true);
    }

    private void startNetworkConnectivityMonitor() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mVpnService.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        // On API 23 only, the validated and captive-portal capabilities are removed from the
        // request.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        }
        NetworkRequest request = builder.build();
        try {
            // Below API 28 the callback only listens. From API 28 on, it requests a network. A
            // SecurityException leaves the started flag false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                connectivityManager.registerNetworkCallback(request, networkConnectivityMonitor);
            } else {
                connectivityManager.requestNetwork(request, networkConnectivityMonitor);
            }
            networkConnectivityMonitorStarted = true;
        } catch (SecurityException e) {
            // the monitor stays unregistered
        }
    }

    /**
     * Starts the native trojan client with the server's JSON config, when the library is loaded,
     * and then starts tun2socks. It returns null so it can serve as a Void result.
     */
    public static Void startTun2socks(TrojanServer server, Tun2socksStartOptions options) {
        if (!JNIHelper.libraryLoadFailed) {
            JNIHelper.trojan(server.generateTrojanServerJSON());
        }
        Tun2socks.start(options);
        return null;
    }

    public static Object stopTun2socks() {
        if (!JNIHelper.libraryLoadFailed) {
            JNIHelper.stop();
        }
        Tun2socks.stop();
        return null;
    }

    /**
     * Sends a GET for the test URL through a PingClient bound to the local SOCKS5 port.
     * PingCallback carries the start time, and the result comes back through onResult.
     */
    private void testConnection() {
        final PingClient pingClient = new PingClient(TUN2SOCKS5_SERVER_HOST, tun2socksPort, this);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(CONNECTION_TEST_URL);
        requestBuilder.method("GET", (RequestBody) null);
        Request request = requestBuilder.build();
        long startTime = SystemClock.elapsedRealtime();
        Call call = pingClient.httpClient.newCall(request);
        PingCallback pingCallback = new PingCallback(pingClient, CONNECTION_TEST_URL, startTime);
        call.enqueue(pingCallback);
        this.testTimeMillis = SystemClock.elapsedRealtime();
    }

    /**
     * Success sets status 1. Failure runs the full stop path.
     */
    private void onTestResult(String host, boolean complete, long reqTime, String log) {
        if (complete) {
            setState(1);
            mVpnService.getString(R.string.connected_to__in__ms, host, String.valueOf(reqTime));
        } else {
            stop();
            mVpnService.getString(R.string.failed_to_connect_to__, host, log);
        }
    }

    /**
     * onError defaults to doing nothing, so a caller can implement only onComplete.
     */
    public interface ResultCallback<R> {

        void onComplete(R result);

        default void onError(Exception exception) {
            // do nothing
        }
    }
}
