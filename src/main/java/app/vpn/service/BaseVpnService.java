/*
 * Chooses a server, credentials and protocol on each start command, then hands the intent to a
 * cached per-protocol ServiceLifecycle from ProtocolManager, which reports back through this class
 * as its VpnController. A status code is kept, and each change is broadcast to the registered
 * StatusCallback listeners. An ongoing notification shows whether the state is 1 (connected) or
 * not. Destroy, revoke and task-removal events are forwarded to every cached protocol instance.
 * onCreate must run ProtocolManager.init before onStartCommand reads ProtocolManager.instance.
 */
package app.vpn.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.fast.secure.free.facade.R;

import app.util.AppPreferences;

import app.server.select.ServerRepository;
import app.server.model.ServerInfo;
import app.server.model.Credentials;
import app.config.model.AppSettings;
import app.prefs.settings.AppConfig;
import app.prefs.KVHelper;
import app.server.service.ServiceLifecycle;
import app.server.service.VpnController;
import app.server.service.StatusCallback;
import app.locale.LocaleUtils;
import app.shared.lang.text.StringBuilders;

import fast.secure.free.proxy.yolo.vpn.service.YoloVpnService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class BaseVpnService extends VpnService implements VpnController {

    public static final String TAG = BaseVpnService.class.getSimpleName();

    /**
     * Handed out only by onBind, and only for the one matching action, so in-process clients can
     * reach the service object directly.
     */
    public final LocalBinder binder = new LocalBinder();

    /**
     * Runs on the main looper; it is used to post the delayed status change after a failed start.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts at -1. In setStatusCode, 0 also resets connectStage, 1 refreshes the notification,
     * and -1 or 3 cancel it.
     */
    public int state = -1;

    public final List<StatusCallback> stateListeners = new ArrayList();

    /**
     * Reported by getSelectedPort and written by setSelectedPort; it goes back to 0 whenever the
     * state becomes 0.
     */
    public int connectStage = 0;

    public class LocalBinder extends Binder {
        public LocalBinder() {
        }

        public BaseVpnService getService() {
            return BaseVpnService.this;
        }
    }

    @Override
    public int getSelectedPort() {
        return this.connectStage;
    }

    @Override
    public void setStatusCode(int state) {
        // Listeners hear only real changes, so setting the same code twice notifies them once.
        if (this.state != state) {
            this.state = state;
            if (state == 0) {
                this.connectStage = 0;
            }
            int newState = this.state;
            if (newState == 1) {
                this.showNotification(false);
            }
            // Walking backwards means a listener that removes itself inside onStatus does not
            // cause the next listener to be skipped.
            for (int i = this.stateListeners.size() - 1; i >= 0; i--) {
                this.stateListeners.get(i).onStatus(newState, "state changed");
            }
        }
        // This sits outside the change check, so -1 or 3 cancels the notification even when the
        // state was already that value.
        if (state == -1 || state == 3) {
            cancelNotification(this);
        }
    }

    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Any other action falls through to VpnService, which binds only its own system interface
        // action and returns null otherwise.
        if (intent != null && "com.fast.secure.free.base.2AB86BEB".equals(intent.getAction())) {
            return this.binder;
        }
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ProtocolManager.init(this);
    }

    @Override
    public void onDestroy() {
        // The channel id is the package name, the same id showNotification creates the channel
        // under.
        String channel = ((YoloVpnService) this).getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).deleteNotificationChannel(channel);
        }
        super.onDestroy();
        // Protocols hear onDestroy after the platform teardown; clearing the cache means any later
        // getProtocol call builds fresh instances.
        for (ServiceLifecycle service : ProtocolManager.instance.protocols.values()) {
            if (service != null) {
                service.onDestroy();
            }
        }
        ProtocolManager.instance.protocols.clear();
    }

    @Override
    public void onRevoke() {
        super.onRevoke();
        for (ServiceLifecycle service : ProtocolManager.instance.protocols.values()) {
            if (service != null) {
                service.onRevoke();
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // This is the return value if the protocol start throws.
        int startMode = START_NOT_STICKY;
        if (intent == null) {
            // A null intent, which the system may pass on a restart, is ignored before any
            // notification is shown.
            return START_NOT_STICKY;
        }
        // Passing true makes showNotification create the channel on O and later, before it calls
        // startForeground.
        this.showNotification(true);
        String selectedCity = ServerRepository.getDefaultCity();
        int preferredPort = ServerRepository.getPreferredPort();
        boolean isUseDefault = LocaleUtils.isEnabled();
        ServerInfo serverInfo;
        // The cache or assets lookup is used only when LocaleUtils.isEnabled() is true and the
        // preferred port is 2 or 3; every other case uses findCity.
        if (isUseDefault && preferredPort == 2) {
            serverInfo = ServerRepository.findCityInCache(selectedCity);
        } else if (isUseDefault && preferredPort == 3) {
            serverInfo = ServerRepository.findCityInAssets(selectedCity);
        } else {
            serverInfo = ServerRepository.findCity(selectedCity);
        }

        Credentials credentials = new Credentials(AppConfig.getStringFour(), AppConfig.getStringOne(), AppSettings.getInstance().encryptKey);
        // Fall back to the first listed server when none is selected or the selected one is too busy
        if (serverInfo == null || serverInfo.getCount() > AppConfig.getIntOption(300)) {
            try {
                if (isUseDefault) {
                    serverInfo = ServerRepository.getServerList().get(0);
                } else {
                    serverInfo = ServerRepository.loadCities(false).get(0);
                }
                if (serverInfo == null) {
                    serverInfo = ServerRepository.createRandomServer();
                    credentials = LocaleUtils.getDefaultCredentials();
                }
            } catch (Exception e) {
                serverInfo = ServerRepository.createRandomServer();
                credentials = LocaleUtils.getDefaultCredentials();
            }
        }
        String server = "Select server is " + serverInfo;
        String user = "User info is " + credentials;

        String protocol;
        // Server type 3 forces protocol "2" and tags the intent with an extra. For every other
        // type, the intent's action names the protocol.
        if (serverInfo.getServerType() == 3) {
            intent.putExtra("org.albevo.ovpn.323DF7CD", 1);
            protocol = "2";
        } else {
            protocol = intent.getAction();
        }
        List<String> enabledProtocols = LocaleUtils.getEnabledProtocols();
        Set<String> availableProtocols = ProtocolManager.instance.protocolFactories.keySet();
        // After this step only protocols that are both enabled and discovered from the manifest
        // remain, still in enabled order.
        enabledProtocols.retainAll(availableProtocols);
        // An unavailable protocol falls back to the first remaining entry. For example, with
        // enabled ["2","1"] both discovered, action "3" becomes "2"; with nothing left it becomes
        // "1".
        if (!enabledProtocols.contains(protocol)) {
            String.format("Protocol:%s is not supported.", protocol);
            protocol = enabledProtocols.isEmpty() ? "1" : enabledProtocols.get(0);
        }
        // Default credentials override any earlier choice and always use protocol "1".
        if (credentials.isUseDefault()) {
            protocol = "1";
        }
        if (!TextUtils.isEmpty(protocol)) {
            StringBuilders.putString(((KVHelper) KVHelper.get()).preferences, "CBBBFFE3", protocol);
        }
        try {
            // Instances and handlers are cached per protocol name. The handler turns the intent,
            // server and credentials into the profile before the instance starts, and the server
            // JSON is saved only if onStartCommand returned without throwing.
            ServiceLifecycle instance = ProtocolManager.instance.getProtocol(this, this, protocol);
            instance.setProfile(ProtocolManager.instance.getProtocolInfo(protocol).handle(intent, serverInfo, credentials));
            startMode = instance.onStartCommand(intent, flags, startId);
            ((KVHelper) KVHelper.get()).preferences.edit().putString("EA1E8705", serverInfo.toJSON()).apply();

        } catch (Exception e) {
            // On failure, listeners see state 0 at once and state 3 two seconds later. State 3
            // also cancels the notification.
            this.setStatusCode(0);
            this.handler.postDelayed(() -> this.setStatusCode(3), 2000L);
        }
        // This refreshes the notification text and icon to the state reached after the start
        // attempt.
        this.showNotification(false);
        return startMode;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Task removal tears everything down. The notification is cancelled, protocols are told
        // and dropped, and the service stops. Then the whole app process is killed, not only the
        // service.
        cancelNotification(this);
        for (ServiceLifecycle service : ProtocolManager.instance.protocols.values()) {
            if (service != null) {
                service.onTaskRemoved(rootIntent);
            }
        }
        ProtocolManager.instance.protocols.clear();
        stopSelf();
        Process.killProcess(Process.myPid());
    }

    @Override
    public void setSelectedPort(int portId) {
        // The stored value is later reset to 0 by setStatusCode when the state becomes 0.
        if (this.connectStage != portId) {
            this.connectStage = portId;
        }
    }

    @Override
    public void addStatusListener(@NonNull StatusCallback listener) {
        listener.getClass().getSimpleName();
        // Duplicates are not checked, so a listener added twice receives every change twice;
        // remove takes out only one occurrence.
        this.stateListeners.add(listener);
    }

    @Override
    public void removeStatusListener(@NonNull StatusCallback listener) {
        this.stateListeners.remove(listener);
    }

    /**
     * Every call builds the full notification. When connecting is true it also sets the category
     * and time and creates the low-importance channel on O and later.
     */
    public void showNotification(boolean connecting) {
        YoloVpnService service = (YoloVpnService) this;
        String channelId = service.getPackageName();
        // Any state other than 1 (including -1, 0 and 3) uses the disconnected text and icon.
        String connectStatus = String.format("%s %s", service.getString(R.string.notification_title), service.getString((service.state == 1) ? R.string.notification_connected : R.string.notification_disconnected));
        Intent mainActivityIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        // Before M only FLAG_UPDATE_CURRENT is set. From M on, FLAG_IMMUTABLE is added.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 19502, mainActivityIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        // The location name comes from preferences and falls back to "Auto Select" when the key is
        // unset.
        String locationName =
                ((KVHelper) KVHelper.get()).preferences.getString("3EF45B45", "Auto Select");
        builder.setContentTitle(service.getString(R.string.app_name) + " - " + locationName)
                .setContentText(connectStatus)
                 .setStyle(new NotificationCompat.BigTextStyle().bigText(connectStatus))
                 .setContentIntent(contentIntent)
                 .setAutoCancel(false)       // Don't auto-cancel
                 .setOngoing(true);           // Make it ongoing - persistent notification

        // Set small icon with fallback
        try {
            int iconResId = (service.state == 1) ? R.drawable.ic_connected : R.drawable.ic_disconnected;
            builder.setSmallIcon(iconResId);
        } catch (Exception e) {
            // Fallback to app icon if custom icons not found
            builder.setSmallIcon(getApplicationInfo().icon);
        }

        // DEFAULT_ALL is applied first, so the null sound set after it takes precedence for the
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setDefaults(Notification.DEFAULT_ALL)
                   .setSound(null); // Disable sound
        }
        
        if (connecting) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setShowWhen(true);
            }

            // Use right category for background service notification
            builder.setCategory("service")
                   .setWhen(0);

            //Channel for Android O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
                // The channel has no sound, lights, vibration or badge, so updates to the ongoing
                // notification stay quiet.
                NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.facade_notification_channel_name), NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                String appName = "";
                try {
                    // If the lookup throws, appName stays empty and the description is formatted
                    // with an empty string.
                    appName = getString(getResources().getIdentifier("app_name", "string", getPackageName()));
                } catch (Exception ignore) {
                }
                channel.setDescription(getString(R.string.facade_notification_channel_description, appName));
                channel.setShowBadge(false);
                channel.enableLights(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }

        Notification notification = builder.build();
        
        // Check user preference for notification visibility - default to true (enabled)
        boolean isNotificationEnabled = AppPreferences.Holder.INSTANCE.getPreferences().getBoolean("open_notification", true);
        
        // Only API 26 to 30 calls startForeground, then leaves the foreground state at once. The
        // notification is removed there when the preference is off and kept when it is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            startForeground(114514, notification);
            // Leave the foreground state, removing the notification when it is disabled
            stopForeground(!isNotificationEnabled);
        }
        
        // Only show notification if user has enabled it
        if (isNotificationEnabled) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The same id is used by startForeground, notify and cancelNotification, so each
                // call replaces the single notification.
                notificationManager.notify(114514, notification);
            }
        }
    }

    /**
     * This is static, so any Context can clear the service notification without a service
     * instance.
     */
    public static void cancelNotification(@NonNull Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(114514);
        }
    }
}
