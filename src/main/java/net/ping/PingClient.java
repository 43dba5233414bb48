/*
 * Builds one OkHttpClient per test target that routes every call through the SOCKS proxy at
 * host:port, with 10-second connect, read and write timeouts; PingCallback reads the listener
 * field to report each result.
 */
package net.ping;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * An HTTP client for connection tests that goes through the SOCKS proxy at host:port, with the
 * listener that hears the result.
 */
public class PingClient {
    public final String host;
    public final long port;
    public final ResultListener listener;
    public final OkHttpClient httpClient;

    public PingClient(String host, long port, ResultListener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
        // The long port is cast to int, and a value outside 0–65535 makes InetSocketAddress throw,
        // so the constructor fails; InetSocketAddress also tries to resolve the host name at this
        // point.
        this.httpClient = new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(host, (int) port)))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public interface ResultListener {
        /**
         * @param host     host of the URL that was requested
         * @param complete whether the request got a successful response
         * @param reqTime  milliseconds from the start of the test to the answer
         * @param log      "HTTP &lt;code&gt;" or the failure's message
         */
        void onResult(String host, boolean complete, long reqTime, String log);
    }
}
