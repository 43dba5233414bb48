package ads.interstitial.secure;

import android.content.Context;
import android.os.Build;

import ads.interstitial.AdConfig;

import i.f0;
import i.g0.c_2;
import i.j_2;
import i.u;
import i.v;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * Common client settings.
 */
public abstract class ApiClientBase extends AdConfig {

    /**
     * This value is used for all three timeouts below, in seconds.
     */
    private static final int TIMEOUT = 10; // seconds

    public ApiClientBase(Context context,String assetName) {
        // The AdConfig constructor runs first, so the ad config is loaded before the client is set
        // up.
        super(context,assetName);
        u.b("application/octet-stream");

        v httpClient = new v(new v.b());

        v.b buildSettings = new v.b(httpClient);
        buildSettings.a(TIMEOUT, TimeUnit.SECONDS);
        buildSettings.c(TIMEOUT, TimeUnit.SECONDS);
        buildSettings.b(TIMEOUT, TimeUnit.SECONDS);

        // enable tls v1.2 on API < 22
        if (Build.VERSION.SDK_INT < 22) {
            // If any step fails, the client is built without the TLS 1.2 settings.
            try {
                //Force TLS 1.2 when connecting to the servers
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null arguments pick the default key managers, trust managers and random source.
                sslContext.init(null, null, null);
                buildSettings.a(
                        new TlsSocketFactory(
                                sslContext.getSocketFactory()));

                j_2.a specBuilder = new j_2.a(j_2.g);
                specBuilder.a(new f0[]{f0.TLS_1_2});
                j_2 cs = new j_2(specBuilder);

                List<j_2> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(j_2.h);
                specs.add(j_2.i_3);
                buildSettings.d_4 = c_2.a(specs);
            } catch (Exception exc) {
                // ignored
            }
        }

        new v(buildSettings);
    }

}
