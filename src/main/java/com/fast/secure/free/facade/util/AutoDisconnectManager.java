/*
 * Runs a listener once after a delay in minutes read from AppConfig. On API levels above 22 it
 * enqueues a unique WorkManager job whose worker only succeeds once its initial delay has passed,
 * and it observes that job until it ends. On older levels it posts a delayed message to a Handler
 * on the main looper instead. The static fields keep the pending schedule so that cancel() can
 * drop it, and schedule() calls cancel() first so that a new schedule replaces the old one.
 */
package com.fast.secure.free.facade.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.prefs.settings.AppConfig;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AutoDisconnectManager {

    /**
     * Id of the last enqueued request, or null when none is pending or it was cancelled.
     */
    public static UUID workId;

    public static WorkManager workManager;
    public static Handler handler;

    private static final int DISCONNECT_MSG = 10001;

    public interface DisconnectListener {
        void onAutoDisconnect();
    }

    public static void schedule(@NonNull Context context, @NonNull final DisconnectListener listener) {
        // Both branches use this value as the delay in minutes; 30 is passed to AppConfig.
        long interval = AppConfig.getAutoDisconnectMinutes(30);

        // LOLLIPOP_MR1 is API 22, so WorkManager is used from API 23 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            WorkManager manager = null;
            try {
                // getInstance throws IllegalStateException when WorkManager is not initialized; in
                // that case nothing is scheduled.
                manager = workManager = WorkManager.getInstance(context);
            } catch (IllegalStateException ignore) {
            }
            if (manager == null) {
                return;
            }
            // The old job ends as CANCELLED, which its observer ignores, so the old listener does
            // not fire.
            cancel();
            String tag = context.getPackageName() + "9070FFD5";
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AutoDisconnectWorker.class)
                    .addTag(tag)
                    .setInitialDelay(interval, TimeUnit.MINUTES)
                    .build();
            // REPLACE under a fixed unique name also cancels an earlier request with this name
            // whose id is no longer held in workId.
            manager.enqueueUniqueWork(
                    context.getPackageName() + "10D914C8",
                    ExistingWorkPolicy.REPLACE,
                    request
            );
            workId = request.getId();
            final LiveData<WorkInfo> liveData = manager.getWorkInfoByIdLiveData(workId);
            liveData.observeForever(new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                    if (workInfo == null) {
                        return;
                    }
                    // Only SUCCEEDED or FAILED fires the listener, so a cancelled or replaced job
                    // stays silent.
                    if (workInfo.getState() == WorkInfo.State.SUCCEEDED || workInfo.getState() == WorkInfo.State.FAILED) {
                        listener.onAutoDisconnect();
                    }
                    // observeForever has no lifecycle to end it, so the observer removes itself
                    // once the job reaches a terminal state.
                    if (workInfo.getState().isFinished()) {
                        liveData.removeObserver(this);
                    }
                }
            });
        } else {
            // Drops the pending disconnect, as for the work above.
            cancel();
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper(), new MessageCallback());
            }
            // The listener travels as the message's obj, and MessageCallback casts it back.
            Message message = Message.obtain(handler, DISCONNECT_MSG, listener);
            handler.sendMessageDelayed(message, TimeUnit.MINUTES.toMillis(interval));
        }
    }

    public static void cancel() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Nothing was scheduled yet, or it was already cancelled.
            if (workManager == null || workId == null) return;

            workManager.cancelWorkById(workId);
            workId = null;
        } else {
            if (handler != null) {
                handler.removeMessages(DISCONNECT_MSG);
            }
        }
    }

    /**
     * Handles only DISCONNECT_MSG and returns false for other codes, so the Handler treats them as
     * unhandled.
     */
    public static final class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == DISCONNECT_MSG) {
                DisconnectListener disconnectListener = (DisconnectListener) msg.obj;
                disconnectListener.onAutoDisconnect();
                return true;
            }
            return false;
        }
    }

    /**
     * Does no work of its own; the listener runs because this job succeeds after its initial
     * delay.
     */
    public static final class AutoDisconnectWorker extends Worker {

        public AutoDisconnectWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
            super(appContext, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            return Result.success();
        }
    }
}
