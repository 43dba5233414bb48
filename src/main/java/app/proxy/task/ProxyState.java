/*
 * Keeps connection flags and counters in atomic fields, so timer tasks and other threads can
 * update them without locks. getInstance creates one shared object on first use, with
 * double-checked locking on the volatile field. toString dumps the whole state as Gson JSON.
 */
package app.proxy.task;

import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ProxyState {

    // -- Singleton
    public static volatile ProxyState instance;

    public final AtomicBoolean firstConnect;
    public final AtomicBoolean running;

    public final AtomicInteger retryCount;
    public final AtomicInteger failCount;
    public final AtomicInteger currentState;
    public final AtomicInteger previousState;
    public final AtomicInteger switchCount;
    public final AtomicInteger reconnectCount;

    public ProxyState() {
        firstConnect = new AtomicBoolean(false);
        running = new AtomicBoolean(false);
        retryCount = new AtomicInteger(0);
        failCount = new AtomicInteger(0);
        // -1 means no state has been reported yet.
        currentState = new AtomicInteger(-1);
        // Starts at -1 like currentState, meaning no earlier state exists yet.
        previousState = new AtomicInteger(-1);
        switchCount = new AtomicInteger(0);
        reconnectCount = new AtomicInteger(0);
    }

    public static ProxyState getInstance() {
        if (instance == null) {
            synchronized (ProxyState.class) {
                // Checked again under the lock so racing first callers don't create two objects.
                if (instance == null) {
                    instance = new ProxyState();
                }
            }
        }
        return instance;
    }

    public int getCurrentState() {
        return this.currentState.get();
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
