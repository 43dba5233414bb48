/*
 * Delivers each value set once to a single observer. setValue raises a shared pending flag, and
 * each observer is wrapped so that it fires only if it clears that flag first.
 */
package fast.secure.free.proxy.yolo.vpn.billing;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

    /**
     * With two observers, only the first to run after a setValue gets the value.
     */
    public final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        hasActiveObservers();
        // Only deliver a value once after each setValue call.
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T result) {
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(result);
                }
            }
        });
    }


    @MainThread
    @Override
    public void setValue(@Nullable T value) {
        // The flag is raised before the base setValue dispatches; postValue also ends up in this
        // method on the main thread.
        pending.set(true);
        super.setValue(value);
    }
}
