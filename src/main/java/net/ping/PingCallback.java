/*
 * OkHttp callback for one test request. Both outcomes go through report, which measures time from
 * the elapsedRealtime start that the caller captured and passes the URL's host, the success flag,
 * that time and a short log line to the PingClient's listener.
 */
package net.ping;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * Reports the outcome of one connection-test request to the client's listener: on a response,
 * whether it was successful and its HTTP code; on a failure, the exception's message. The time
 * reported is measured from {@code startElapsedRealtime}.
 */
public class PingCallback implements Callback {
    public final PingClient client;
    public final String url;
    public final long startElapsedRealtime;

    public PingCallback(PingClient client, String url, long startElapsedRealtime) {
        this.client = client;
        this.url = url;
        this.startElapsedRealtime = startElapsedRealtime;
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            report(response.isSuccessful(), "HTTP " + response.code());
        } finally {
            // Closing in finally releases the response's connection even when the listener throws.
            response.close();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The exception's message can be null, and in that case null reaches the listener as the
        // log.
        report(false, e.getMessage());
    }

    private void report(boolean complete, String log) {
        // The time is measured when the answer arrives; the start must also come from
        // SystemClock.elapsedRealtime, or the difference is meaningless.
        long elapsed = SystemClock.elapsedRealtime() - startElapsedRealtime;
        if (client.listener != null) {
            client.listener.onResult(hostOf(url), complete, elapsed, log);
        }
    }

    private static String hostOf(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        return parsed == null ? url : parsed.host();
    }
}
