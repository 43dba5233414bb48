package app.proxy.task;

import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared connection flags and counters; atomics let timer tasks and other threads update them
 * without locks.
 */
public class ProxyState {

    // -- Singleton
    public static volatile ProxyState instance;

    public final AtomicBoolean connected;
    public final AtomicBoolean running;

    public final AtomicInteger retryCount;
    public final AtomicInteger failCount;
    public final AtomicInteger selectedIndex;
    public final AtomicInteger lastIndex;
    public final AtomicInteger switchCount;
    public final AtomicInteger reconnectCount;

    public ProxyState() {
        connected = new AtomicBoolean(false);
        running = new AtomicBoolean(false);
        retryCount = new AtomicInteger(0);
        failCount = new AtomicInteger(0);
        // -1 means no index has been selected yet.
        selectedIndex = new AtomicInteger(-1);
        lastIndex = new AtomicInteger(-1);
        switchCount = new AtomicInteger(0);
        reconnectCount = new AtomicInteger(0);
    }

    /**
     * Lazy double-checked singleton; volatile ensures the fully built instance is seen by other
     * threads.
     */
    public static ProxyState getInstance() {
        if (instance == null) {
            synchronized (ProxyState.class) {
                if (instance == null) {
                    instance = new ProxyState();
                }
            }
        }
        return instance;
    }

    public int getSelectedIndex() {
        return this.selectedIndex.get();
    }

    @Override
    public String toString() {
        // Gson writes the atomics as their current values and skips the static instance.
        return new Gson().toJson(this);
    }
}
