/*
 * Drives the VPN connect and disconnect flow for one activity, linking its UI callbacks, the bound
 * VPN service and the shared ProxyState. The constructor binds the service, registers a
 * notification-action receiver and two result launchers, and copies configured validators into the
 * shared registry. toggle runs connectIfReady, which waits for the binding, checks the rate limit
 * and validators, then either confirms a disconnect or requests VPN consent, leading through
 * onConnectResult and prepareVpn to startVpn. The service answers through onStatus, which records
 * transitions, retries a failed connect once and schedules auto-disconnect. onDestroy undoes the
 * constructor's registrations.
 */
package com.fast.secure.free.facade.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fast.secure.free.facade.R;
import com.fast.secure.free.facade.util.AutoDisconnectManager;
import com.fast.secure.free.facade.util.DialogUtil;
import com.fast.secure.free.facade.util.ProtocolAlgorithm;
import com.fast.secure.free.facade.util.interceptors.Validator;

import ads.interstitial.InterstitialManager;
import app.ads.AdsManager;
import app.locale.LocaleUtils;
import app.config.model.ProxyItem;
import app.model.Marker;
import app.model.ValidatorRegistry;
import app.prefs.KVHelper;
import app.prefs.settings.AppConfig;
import app.proxy.task.ConnectCheckTask;
import app.proxy.task.ProxyState;
import app.proxy.task.ReconnectTask;
import app.server.model.ServerInfo;
import app.server.provider.Provider;
import app.server.select.RateLimiter;
import app.server.select.ServerRepository;
import app.server.select.Tuple;
import app.server.service.StatusCallback;
import app.util.AppUtilsKt;
import app.vpn.service.AdsProvider;
import app.vpn.service.AnimationCallback;
import app.vpn.service.BaseVpnService;
import app.vpn.service.ForegroundTracker;
import app.vpn.service.VpnLifecycleCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ProxyManager implementation responsible for minimal VPN engine operations.
 */

public class ProxyManagerImpl implements DefaultLifecycleObserver, VpnLifecycleCallbacks, StatusCallback {

    //proxy service class
    public final Class<? extends BaseVpnService> serviceClass;
    //proxy state
    public final ProxyState connectionState = ProxyState.getInstance();
    /**
     * Random per-instance identifier that connectIfReady passes to RateLimiter as the key of its
     * check.
     */
    public final String sessionId = UUID.randomUUID().toString();
    //animation instance
    public final AnimationCallback listener;
    public final AdsProvider adsProvider;
    //protocol selection
    public final ProtocolAlgorithm protocolAlgorithm;
    /**
     * Shared registry holding validator providers by class name and, once created, the cached
     * validator instances.
     */
    public final ValidatorRegistry validatorRegistry;

    /**
     * Built on the main looper with MessageHandler, so posted UI callbacks and the delayed 30503
     * retry all run on the main thread.
     */
    public final Handler handler;

    public final ActivityResultLauncher<Intent> prepareLauncher;
    public final ActivityResultLauncher<Intent> connectLauncher;

    //activity instance
    public final AppCompatActivity activity;
    /**
     * True once the service connection has added this manager as a status listener; connectIfReady
     * will not proceed until it is set.
     */
    public boolean bound = false;
    //VPN service instance
    public BaseVpnService vpnService;
    //notification action receiver
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        // Intents without an action are ignored; the cancel action drops the notification, and the
        // open action re-shows it only while a service is bound and the state is 0 or 1, the two
        // states isActive counts as active.
        @SuppressLint("SwitchIntDef")
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction() == null) {

                return;
            }

            switch (intent.getAction()) {
                case "action_notification_cancel":
                    BaseVpnService.cancelNotification(context);
                    break;
                case "action_notification_open":

                    if (vpnService == null) return;

                    switch (connectionState.getCurrentState()) {
                        case 0:
                        case 1:
                            vpnService.showNotification(true);
                            break;
                    }

                    break;
            }
        }
    };

    //service connection object
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            // The service reference is refreshed before the bound check, so a repeated connection
            // updates it without adding this manager as a listener a second time.
            vpnService = ((BaseVpnService.LocalBinder) binder).getService();

            if (bound) {
                return;
            }

            vpnService.addStatusListener(ProxyManagerImpl.this);
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only unregisters when this manager was actually registered; the reference is cleared
            // either way.
            if (vpnService != null && bound) {
                vpnService.removeStatusListener(ProxyManagerImpl.this);

                bound = false;
            }

            vpnService = null;
        }
    };

    /**
     * Flipped by startVpn on every protocol-2 start, so consecutive attempts alternate the
     * spare-port extra between false and true.
     */
    public boolean useSparePort = false;

    public ProxyManagerImpl(ProxyConfig config) {
        activity = config.activity;
        serviceClass = config.serviceClass;
        listener = config.listener;
        adsProvider = config.adsProvider;

        handler = new Handler(Looper.getMainLooper(), new MessageHandler());

        // Defaults to true when nothing is stored; prepareVpn writes false after the first
        // attempt.
        boolean firstConnect = ((KVHelper) KVHelper.get()).preferences.getBoolean("CAAC4A75", true);

        connectionState.firstConnect.set(firstConnect);

        // The local counter gives the two launchers distinct registry keys ending in #0 and #1,
        // which the registry needs to keep their results apart.
        AtomicInteger requestCounter = new AtomicInteger();

        // Results of this launcher, used by onStartIntent, go to onPrepareResult, while the next
        // launcher, used for the VpnService.prepare consent intent, delivers to onConnectResult.
        connectLauncher = config.activity.getActivityResultRegistry()
                .register("q_activity_rq#" + requestCounter.getAndIncrement(), new ActivityResultContracts.StartActivityForResult(), ProxyManagerImpl.this::onPrepareResult);
        prepareLauncher = config.activity.getActivityResultRegistry()
                .register("q_activity_rq#" + requestCounter.getAndIncrement(), new ActivityResultContracts.StartActivityForResult(), ProxyManagerImpl.this::onConnectResult);

        IntentFilter filter = new IntentFilter();

        filter.addAction("action_notification_cancel");
        filter.addAction("action_notification_open");

        // Registered through LocalBroadcastManager, so only local broadcasts in this process reach
        // actionReceiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(actionReceiver, filter);

        Intent intent = new Intent(activity, serviceClass);

        intent.setAction("com.fast.secure.free.base.2AB86BEB");

        // BIND_AUTO_CREATE creates the service if needed; the binding completes asynchronously,
        // which is why connectIfReady polls until bound is true.
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Observing the activity lifecycle is what makes onResume and onDestroy below run.
        config.activity.getLifecycle().addObserver(this);

        protocolAlgorithm = new ProtocolAlgorithm(config.activity, serviceClass);

        validatorRegistry = ValidatorRegistry.getInstance();

        // Validators are copied once here, so entries added to config.validators after
        // construction are ignored; a class listed twice keeps its last provider.
        for (Tuple<Class<? extends Validator>, Provider<Marker>> entry : config.validators) {

            Class<? extends Validator> clazz = entry.first;
            Provider<Marker> provider = entry.second;

            validatorRegistry.providers.put(clazz.getName(), provider);
        }
    }

    /**
     * Sending Android intent to get permission to prepare VPN.
     *
     * @param intent show consent intent
     */
    @Override
    public void onStartIntent(Intent intent) {

        connectLauncher.launch(intent);
    }

    @Override
    public void toggle() {

        connectIfReady();
    }

    /**
     * Broadcasting VPN service connection status.
     *
     */
    public final void broadcastStatus() {

        if (!isActive()) {
            return;
        }

        // The stored protocol string is appended to the action prefix; setPackage limits delivery
        // to this app.
        String protocol = ((KVHelper) KVHelper.get()).preferences.getString("CBBBFFE3", "");
        Intent intent = new Intent("com.fast.secure.free.base.8CA5451F" + protocol);
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    /**
     * Attempts to update VPN connection configuration and establish connection if all
     * the pre-requisites are available.
     *
     */
    public final void connectIfReady() {
        // While the service is still binding, the attempt is re-queued every 500 ms through
        // message 30503; removing pending copies first keeps at most one retry queued.
        if (!bound) {
            handler.removeMessages(30503);
            handler.sendEmptyMessageDelayed(30503, 500);
            return;
        }

        // State 0 counts as active but not connected, and toggles while in it are ignored.
        if (connectionState.getCurrentState() == 0) {
            return;
        }

        if (RateLimiter.isRateLimited(sessionId)) {
            return;
        }

        if (!runValidators()) {
            return;
        }

        boolean connected = connectionState.getCurrentState() == 1;

        if (connected) {
            // The state is checked again inside the click handler because it may have changed
            // while the dialog was open.
            DialogUtil.showDisconnectDialog(activity, view -> {

                if (ProxyState.getInstance().getCurrentState() == 1) {
                    resetConnection(2);
                    broadcastStatus();
                }
            });
        } else {
            // Failures while re-checking the saved city are swallowed so the connect attempt below
            // still runs.
            try {
                // A chosen city is re-resolved from the source matching the preferred port setting
                // when LocaleUtils is enabled: 2 reads the cache, 3 the assets; any other case
                // uses findCity.
                String defCity = ServerRepository.getDefaultCity();
                if (!"default_city".equals(defCity)) {
                    int fetchPref = ServerRepository.getPreferredPort();
                    boolean enabled = LocaleUtils.isEnabled();
                    ServerInfo info;
                    if (enabled && fetchPref == 2) {
                        info = ServerRepository.findCityInCache(defCity);
                    } else if (enabled && fetchPref == 3) {
                        info = ServerRepository.findCityInAssets(defCity);
                    } else {
                        info = ServerRepository.findCity(defCity);
                    }

                    if (info != null) {
                        String ip = info.getIp();

                        // The first cached proxy with the same IP supplies its port, stored
                        // through setPingTime.
                        for (ProxyItem item : ServerRepository.getCachedProxies()) {
                            if (ip.equals(item.ip)) {
                                info.setPingTime(item.port);

                                break;
                            }
                        }
                    }

                    // A missing server, a city code that no longer matches, or a count above 245
                    // resets selection to automatic, e.g. a count of 246 falls back even when the
                    // city exists; preferred port becomes 2 with LocaleUtils enabled, otherwise 1.
                    if (info == null || !info.getCityCode().equals(defCity) || info.getCount() > 245) {

                        ServerRepository.setServerSelection("Auto Select");
                        ServerRepository.setServerCache("default_country");
                        ServerRepository.setDefaultCity("default_city");

                        ServerRepository.setPreferredPort(enabled ? 2 : 1);

                        if (listener != null) handler.post(listener::updateSelectedLocation);
                    }
                }
            } catch (Exception ignored) {
            }

            // The connecting UI and notification appear for any inactive state, but the consent
            // check and start only run for states -1 and 3.
            if (!isActive()) {
                if (listener != null) handler.post(listener::onConnecting);

                if (vpnService != null) vpnService.showNotification(true);

                if (connectionState.getCurrentState() == -1 || connectionState.getCurrentState() == 3) {
                    Intent intent;

                    try {
                        // VpnService.prepare returns null when consent is already granted, so
                        // prepareVpn runs at once; otherwise the consent screen is launched and
                        // its result arrives in onConnectResult.
                        intent = VpnService.prepare(activity);
                    } catch (IllegalStateException e) {
                        // IllegalStateException gets the lockdown message; any other failure below
                        // gets the generic not-supported message, and both end the attempt.
                        handler.post(
                                () -> Toast.makeText(activity, R.string.facade_vpn_not_supported_during_lockdown, Toast.LENGTH_LONG).show()
                        );

                        return;
                    } catch (Exception e) {
                        handler.post(() -> Toast.makeText(activity, R.string.facade_vpn_not_supported, Toast.LENGTH_SHORT).show());

                        return;
                    }

                    if (intent != null) {
                        prepareLauncher.launch(intent);
                    } else {
                        prepareVpn();
                    }
                }
            }
        }
    }

    /**
     * Checking for VPN connection.
     *
     * @return boolean
     */
    public final boolean isActive() {

        // States 0 and 1 count as active; every other value, including -1, 2, 3 and 4, does not.
        return connectionState.getCurrentState() == 1 || connectionState.getCurrentState() == 0;
    }

    /**
     * Runs every registered validator in map iteration order and stops at the first that reports
     * invalid; an empty registry yields true.
     */
    public final boolean runValidators() {
        ValidatorRegistry registry = validatorRegistry;
        Context context = activity;

        for (Map.Entry<String, Provider<Marker>> entry : registry.providers.entrySet()) {
            String className = entry.getKey();
            Provider<Marker> provider = entry.getValue();

            Validator validator = registry.instances.get(className);

            // create and cache the validator by its class name on first use
            if (validator == null) {
                Class<? extends Validator> validatorClass = null;

                try {
                    // A class that cannot be loaded or is not a Validator leaves validatorClass
                    // null, and the entry is skipped below.
                    validatorClass = Class.forName(className).asSubclass(Validator.class);
                } catch (Throwable ignored) {
                }

                if (validatorClass != null) {
                    try {
                        // Validators need a constructor taking a single Context; one that fails to
                        // construct is skipped this run and tried again next run, since nothing
                        // was cached.
                        validator = validatorClass.getDeclaredConstructor(Context.class).newInstance(context);
                    } catch (Throwable ignored) {
                        continue;
                    }

                    try {
                        registry.instances.put(className, validator);
                    } catch (Throwable ignored) {
                    }
                }
            }

            if (validator == null) {
                continue;
            }

            // Each run points the validator's callbacks at the manager currently running it.
            validator.callbacks = this;

            if (provider != null) {
                // The provider is invoked before isValid; its returned Marker is not used here.
                provider.get();
            }

            if (!validator.isValid()) {
                return false;
            }
        }

        return true;
    }

    /**
     * VPN start process.
     */
    public final void startVpn() {

        Intent intent = new Intent(activity, serviceClass);
        KVHelper helper = (KVHelper) KVHelper.get();

        // Stored value "0" or empty defers to ProtocolAlgorithm; "2,0" and "2,1" split into
        // protocol "2" plus an integer extra, e.g. "2,1" gives action "2" with extra 1. Any other
        // value becomes the action unchanged.
        String protocol = helper.preferences.getString("C9136B4E", "0");

        if ("0".equals(protocol) || TextUtils.isEmpty(protocol)) {
            protocol = protocolAlgorithm.get();
        } else if ("2,0".equals(protocol) || "2,1".equals(protocol)) {
            String[] parts = protocol.split(",");

            protocol = parts[0];

            intent.putExtra("org.albevo.ovpn.323DF7CD", Integer.parseInt(parts[1]));
        }

        if ("2".equals(protocol)) {
            // The extra carries the value before flipping, so the first protocol-2 start sends
            // false, the next true.
            intent.putExtra("org.albevo.ovpn.C61EC9A5", useSparePort);

            useSparePort = !useSparePort;
        }

        intent.setAction(protocol);

        // Below Android 12 the service is started in the foreground; from Android 12 on, the
        // command is posted straight to the bound instance, which requires vpnService to be
        // non-null when the post runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            ContextCompat.startForegroundService(activity, intent);
        } else {
            handler.post(() -> vpnService.onStartCommand(intent, -1, -1));
        }
    }

    /**
     * Prepare to start VPN connection by checking for advertisement.
     */
    public final void prepareVpn() {
        // With LocaleUtils enabled the VPN starts at once; otherwise a present provider that is no
        // longer under the connect-ads limit also starts it at once.
        if (!LocaleUtils.isEnabled()) {
            if (adsProvider != null && !AppUtilsKt.isUnderLimit("connect_ads_data_6_21")) {
                startVpn();
            } else if ((adsProvider == null
                    || ((InterstitialManager) ((AdsManager) adsProvider).adLoader).noAdsLoaded())
                    && !connectionState.firstConnect.get()) {
                // Reached when no provider exists or no ad is loaded and this is not the first
                // connect: ads load on the main thread and a ReconnectTask runs every second from
                // 1 s, receiving the timer. The AdsManager cast only runs for a non-null provider
                // because of the short-circuit.
                handler.post(() -> {
                    if (adsProvider != null) {
                        ((AdsManager) adsProvider).loadAds();
                    }
                });

                Timer timer = new Timer();

                timer.schedule(new ReconnectTask(this, timer), 1000, 1000);
            } else {
                startVpn();
            }
        } else {
            startVpn();
        }

        // Cleared after any path above, both in preferences and in ProxyState, so the ad wait can
        // only apply from the second attempt on.
        if (connectionState.firstConnect.get()) {
            ((KVHelper) KVHelper.get()).preferences.edit().putBoolean("CAAC4A75", false).apply();
            connectionState.firstConnect.set(false);

        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Teardown removes the notification, receiver and auto-disconnect first, then detaches the
        // status listener before unbinding so the service no longer reports to this manager.
        BaseVpnService.cancelNotification(activity);

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(actionReceiver);

        AutoDisconnectManager.cancel();

        if (vpnService != null && bound) {
            vpnService.removeStatusListener(this);
            bound = false;
        }

        activity.unbindService(serviceConnection);
        owner.getLifecycle().removeObserver(this);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        ForegroundTracker tracker = ForegroundTracker.getInstance();
        // getAndSet clears the pending flag, so one pause produces at most one check.
        boolean isResume = tracker.pendingResume.getAndSet(false);
        boolean longPause = false;
        long pause = tracker.pausedAt;

        // For example, paused at elapsedRealtime 10000 ms and resumed at 75000 ms gives 65000 ms,
        // over the 60000 ms limit, so the dimmed ad is requested.
        if (isResume && pause > 0
                && (SystemClock.elapsedRealtime() - pause) > TimeUnit.MINUTES.toMillis(1)) {

            longPause = true;
        }

        if (longPause && listener != null) {
            listener.onShowAdWithDim();
        }
    }

    /**
     * Resets the connection and broadcasts the current status.
     */
    @Override
    public void release() {
        // Code 1 goes to listener.finishProgress; resetting does not itself change ProxyState.
        resetConnection(1);
        broadcastStatus();
    }

    /**
     * Handles VPN connection state changes reported by the service.
     *
     * @param code VPN connection code
     */
    @Override
    public void onStatus(int code, String message) {
        int previous;

        // The previous state is kept in previousState only when it was 0, 1 or 3.
        if ((previous = connectionState.currentState.getAndSet(code)) == 0
                || previous == 1
                || previous == 3) {

            connectionState.previousState.set(previous);
        }

        switch (code) {
            case -1:
            case 3:

                // A failure right after state 0 retries once: the first failure raises retryCount
                // to 1 and restarts, the second raises it to 2, records the service's connect
                // stage in switchCount, posts finishProgress(3) and sets the count back to 0.
                if (connectionState.previousState.get() == 0) {
                    connectionState.retryCount.incrementAndGet();
                    if (connectionState.retryCount.get() < 2) {
                        startVpn();
                    } else {
                        int status = vpnService.connectStage;
                        connectionState.switchCount.set(status);

                        if (listener != null) {
                            handler.post(() -> listener.finishProgress(3));
                        }

                        BaseVpnService.cancelNotification(activity.getApplicationContext());

                        connectionState.retryCount.set(0);
                    }
                } else {
                    // Other failures consume the running flag set by onPrepareResult: if it was
                    // set, the reset uses code 4 and connectIfReady runs again; otherwise code 1
                    // and no reconnect.
                    boolean running = connectionState.running.getAndSet(false);
                    resetConnection(running ? 4 : 1);

                    if (running) {
                        connectIfReady();
                    }
                }

                break;
            case 1:

                // A successful connection clears the retry count so the next failure again gets
                // one retry.
                connectionState.retryCount.set(0);

                if (listener != null) {
                    handler.post(listener::onAnimationEnd);

                    // onRepeat is called directly rather than posted like onAnimationEnd.
                    if (TextUtils.isEmpty(AppConfig.getStringOne()))
                        listener.onRepeat();
                }

                if (!LocaleUtils.isEnabled()) {
                    // Auto-disconnect is scheduled only with LocaleUtils disabled; when it fires
                    // it calls broadcastStatus, and resetConnection and onDestroy cancel it.
                    handler.post(
                            () -> {
                                AutoDisconnectManager.schedule(activity.getApplicationContext(),
                                        ProxyManagerImpl.this::broadcastStatus);
                            }
                    );
                }

                break;
        }
    }

    /**
     * Receiving VPN activity result and trying to connect VPN.
     *
     * @param result activity result
     */
    public final void onConnectResult(@NonNull ActivityResult result) {

        // Declined consent or a failing validator resets with code 1 and stops.
        if (result.getResultCode() != Activity.RESULT_OK || !runValidators()) {
            resetConnection(1);
            return;
        }

        // With an empty AppConfig value, a ConnectCheckTask runs every second from 500 ms and
        // receives the timer; otherwise preparation continues immediately.
        if (TextUtils.isEmpty(AppConfig.getStringOne())) {
            Timer timer = new Timer();

            timer.schedule(new ConnectCheckTask(this, timer), 500, 1000);
        } else {
            prepareVpn();
        }
    }

    /**
     * Resetting connection state and animation process & notification and timer.
     *
     * @param code state passed to the animation callback
     */
    public final void resetConnection(int code) {
        if (listener != null) {
            // finishProgress is posted to the main thread, while the notification and any pending
            // auto-disconnect are cleared immediately.
            handler.post(() -> listener.finishProgress(code));
        }

        BaseVpnService.cancelNotification(activity.getApplicationContext());

        AutoDisconnectManager.cancel();
    }

    /**
     * Receiving the result of the intent started by {@link #onStartIntent(Intent)}.
     *
     * @param result activity result
     */
    public final void onPrepareResult(@NonNull ActivityResult result) {

        if (result.getResultCode() == Activity.RESULT_OK) {

            if (listener != null) {
                listener.updateSelectedLocation();
            }

            // If already active, status is broadcast and running is set, which makes the next
            // failure status in onStatus reconnect; otherwise connectIfReady is retried after 500
            // ms.
            if (isActive()) {
                broadcastStatus();

                connectionState.running.set(true);
            } else {
                handler.removeMessages(30503);
                handler.sendEmptyMessageDelayed(30503, 500);
            }
        }
    }

    /**
     * Retries {@link #connectIfReady()} when the delayed message arrives.
     */
    private class MessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(@NonNull Message message) {
            // Only message 30503 is handled; returning false leaves other messages to the
            // Handler's own handling.
            if (message.what != 30503) {
                return false;
            }

            connectIfReady();

            return true;
        }
    }

    /**
     * Settings read once by the constructor; serviceClass must be set beforehand because it is
     * used to bind and start the service, while listener and adsProvider may stay null.
     */
    public static class ProxyConfig {
        @NonNull
        public final AppCompatActivity activity;
        public Class<? extends BaseVpnService> serviceClass;
        public AnimationCallback listener;
        public AdsProvider adsProvider;
        public final List<Tuple<Class<? extends Validator>, Provider<Marker>>> validators;

        public ProxyConfig(@NonNull AppCompatActivity activity) {
            this.activity = activity;
            validators = new ArrayList<>();
        }
    }
}
