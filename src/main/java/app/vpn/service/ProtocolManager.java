/*
 * Finds protocol implementations from "protocol:" meta-data on a discovery service component and
 * keeps one instance per protocol name for the process. Discovery happens once, in the
 * constructor, and stores a lazy factory per name. getProtocolInfo turns a name into a cached
 * IntentHandler. getProtocol uses that handler's getName to build, by reflection, a
 * ServiceLifecycle with a (VpnService, VpnController, String) constructor. It then inits it with
 * shared preferences and caches it. The caches are plain HashMaps with no locking.
 */
package app.vpn.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.VpnService;
import android.os.Bundle;

import com.fast.secure.free.base.components.ProtocolDiscoveryService;

import app.prefs.KVHelper;
import app.server.service.ServiceLifecycle;
import app.server.service.VpnController;
import app.server.provider.Provider;
import app.server.exception.ConfigException;
import app.server.exception.VpnRuntimeException;
import app.plugin.IntentHandler;
import app.plugin.PluginLoader;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProtocolManager {
    /**
     * The field is volatile so the double-checked locking in init publishes a fully built manager
     * to other threads.
     */
    public static volatile ProtocolManager instance;
    /**
     * These are live protocol instances by name; BaseVpnService clears this map on destroy and
     * task removal.
     */
    public final Map<String, ServiceLifecycle> protocols = new HashMap();
    /**
     * This map is fixed at construction, and its key set is the list of available protocols that
     * BaseVpnService filters against.
     */
    public final Map<String, Provider<IntentHandler>> protocolFactories;
    public final Map<String, IntentHandler> protocolInfos = new HashMap();

    public ProtocolManager(Context context) {
        Bundle bundle = null;
        PluginLoader loader = new PluginLoader(context, new PluginLoader.ServiceClassSpec(ProtocolDiscoveryService.class, null));
        Map<String, Provider<IntentHandler>> discoveredProfileFactories = new HashMap<>();
        PluginLoader.ServiceClassSpec spec = (PluginLoader.ServiceClassSpec) loader.spec;
        Context loaderContext = loader.context;
        try {
            PackageManager packageManager = loaderContext.getPackageManager();
            if (packageManager != null) {
                // An undeclared component throws NameNotFoundException, which is swallowed. bundle
                // then stays null and no protocols are discovered.
                ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(loaderContext, spec.serviceClass), PackageManager.GET_META_DATA);
                if (serviceInfo == null) {
                    String message = spec.serviceClass + " has no service info.";
                } else {
                    bundle = serviceInfo.metaData;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Protocols are declared as "protocol:<name>" meta-data entries on the discovery service
        Map<String, String> protocolClasses;
        if (bundle == null) {
            protocolClasses = Collections.emptyMap();
        } else {
            protocolClasses = new HashMap<>();
            for (String key : bundle.keySet()) {
                String className = bundle.getString(key);
                if (key.startsWith("protocol:")) {
                    // substring(9) removes the nine-character "protocol:" prefix, so "protocol:1"
                    // maps to name "1"; other keys are ignored.
                    protocolClasses.put(key.substring(9), className);
                }
            }
        }
        for (Map.Entry<String, String> entry : protocolClasses.entrySet()) {
            // Each factory captures its entry and loads the handler only when getProtocolInfo
            // first needs that name.
            discoveredProfileFactories.put(entry.getKey(), () -> PluginLoader.loadHandler(entry));
        }

        this.protocolFactories = discoveredProfileFactories;
    }

    public static void init(Context context) {
        // Only the first caller's context is used; later calls return without touching the
        // existing instance.
        if (instance == null) {
            synchronized (ProtocolManager.class) {
                if (instance == null) {
                    instance = new ProtocolManager(context);
                }
            }
        }
    }

    /**
     * A name with no factory throws. A factory that yields null also throws, and nothing is
     * cached, so the load is retried on the next call.
     */
    public IntentHandler getProtocolInfo(String action) throws ConfigException {
        IntentHandler info = this.protocolInfos.get(action);
        if (info == null) {
            Provider<IntentHandler> factory = this.protocolFactories.get(action);
            if (factory == null) {
                throw new ConfigException(String.format("You must first add the protocol:%s in AndroidManifest.xml", action));
            }
            info = factory.get();
            if (info != null) {
                this.protocolInfos.put(action, info);
            } else {
                throw new ConfigException(String.format("You must first implement the %s for protocol:%s", IntentHandler.class, action));
            }
        }
        return info;
    }

    /**
     * The listener and action are passed to the new instance's constructor. If construction or
     * init throws, nothing is cached and the next call tries again.
     */
    public ServiceLifecycle getProtocol(VpnService vpnService, VpnController protocolListener, String action) throws ConfigException {
        ServiceLifecycle protocol = this.protocols.get(action);
        if (protocol == null) {
            IntentHandler info = getProtocolInfo(action);
            try {
                Class parentClazz = ServiceLifecycle.class;
                Class clazz = Class.forName(info.getName());
                // The class is checked before constructing, so a handler naming an unrelated class
                // gives a clear error instead of a ClassCastException.
                if (parentClazz.isAssignableFrom(clazz)) {
                    protocol = (ServiceLifecycle) clazz.getConstructor(VpnService.class, VpnController.class, String.class).newInstance(vpnService, protocolListener, action);
                } else {
                    throw new VpnRuntimeException(String.format("Class %s is not an instance of %s", info.getName(), ServiceLifecycle.class.getName()));
                }
            } catch (ClassNotFoundException e) {
                throw new ConfigException(String.format("Class %s is not an found.", info.getName()));
            } catch (IllegalAccessException e) {
                throw new VpnRuntimeException(String.format("Could not instantiate %s.", info.getName()), e);
            } catch (InstantiationException e) {
                throw new VpnRuntimeException(String.format("Could not instantiate %s.", info.getName()), e);
            } catch (NoSuchMethodException e) {
                throw new VpnRuntimeException(String.format("Could not instantiate %s", info.getName()), e);
            } catch (InvocationTargetException e) {
                throw new VpnRuntimeException(String.format("Could not instantiate %s", info.getName()), e);
            }
            // Init runs before caching, so a cached protocol has always had init called on it.
            protocol.init(((KVHelper) KVHelper.get()).preferences);
            this.protocols.put(action, protocol);
        }
        return protocol;
    }
}
