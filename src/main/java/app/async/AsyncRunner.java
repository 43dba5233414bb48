/*
 * Runs work on one background thread and hands a future's result to a callback on the main thread,
 * waiting up to a set number of seconds for it.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AsyncRunner {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback<T> {
        void onResult(T result);
    }

    /**
     * Both the wait and the callback happen inside a single runnable posted to the main looper.
     */
    public void runWithTimeout(Callback callback, Future future, long timeoutSeconds) {
        mainHandler.post(() -> {
            // The callback is skipped when the task fails or times out
            try {
                callback.onResult(future.get(timeoutSeconds, TimeUnit.SECONDS));
            } catch (Exception ignored) {
            }
        });
    }
}
