/*
 * Extends AdConfig, so the shared ad config is loaded first; the constructor then assembles OkHttp
 * client settings with ten-second connect, write and read timeouts. Below API 22 it also restricts
 * connections to TLS 1.2 through TlsSocketFactory.
 */
package ads.interstitial.secure;

import android.content.Context;
import android.os.Build;

import ads.interstitial.AdConfig;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * Common client settings.
 */
public abstract class ApiClientBase extends AdConfig {

    private static final int TIMEOUT = 10; // seconds

    public ApiClientBase(Context context,String assetName) {
        super(context,assetName);
        MediaType.parse("application/octet-stream");

        OkHttpClient httpClient = new OkHttpClient.Builder().build();

        OkHttpClient.Builder buildSettings = httpClient.newBuilder();
        buildSettings.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
        buildSettings.writeTimeout(TIMEOUT, TimeUnit.SECONDS);
        buildSettings.readTimeout(TIMEOUT, TimeUnit.SECONDS);

        // enable tls v1.2 on API < 22
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Any failure in this block leaves the builder with its default socket factory and
            // connection specs.
            try {
                //Force TLS 1.2 when connecting to the servers
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null key managers, trust managers and random source make the context use the
                // platform defaults.
                sslContext.init(null, null, null);
                buildSettings.sslSocketFactory(
                        new TlsSocketFactory(
                                sslContext.getSocketFactory()));

                // Specs are tried in list order: modern suites limited to TLS 1.2 first, then the
                // compatible set, then plain text.
                ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
                specBuilder.tlsVersions(TlsVersion.TLS_1_2);
                ConnectionSpec cs = specBuilder.build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                buildSettings.connectionSpecs(specs);
            } catch (Exception exc) {
                // ignored
            }
        }

        buildSettings.build();
    }

}
