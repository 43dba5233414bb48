package app.vpn;

import android.content.Context;
import android.content.SharedPreferences;

import com.fast.secure.free.trojan.R;
import com.fast.secure.free.trojan.TrojanServer;

import app.server.crypto.CryptoUtils;
import app.server.model.Credentials;
import app.server.model.ServerInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Prepares the Trojan connection: installCaCert copies a bundled CA certificate into the cache
 * directory once, and configureServer turns server info, credentials and a JSON protocol string
 * into a TrojanServer kept in a static field. installCaCert must run first because it sets
 * cachePath, which getCaCertPath reads.
 */
public class VpnSetup {
    public static TrojanServer server;
    public static String cachePath;

    public static String getCaCertPath() {
        return new File(new File(cachePath), "cacert.pem").getPath();
    }

    public static void installCaCert(final Context context, final SharedPreferences preferences) {
        // Both statics are reset on each call, before the early return, so server is a fresh
        // default instance until configureServer replaces it.
        cachePath = context.getCacheDir().getAbsolutePath();
        server = new TrojanServer();

        final int rawResId = R.raw.cacert;
        final String certificateFilePath = getCaCertPath();
        final boolean isInstalled = preferences.getBoolean("A127729D", false);
        final File certFile = new File(certificateFilePath);
        // The copy is skipped only when the flag is set and the file still exists, so a cleared
        // cache triggers a new copy.
        if (isInstalled && certFile.exists()) {
            return;
        }
        // Copy the bundled CA certificate into the cache directory; failures are ignored.
        try (InputStream inputStream = context.getResources().openRawResource(rawResId); FileOutputStream fileOutputStream = new FileOutputStream(certFile)) {
            byte[] buffer = new byte[1024];
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
            // The flag is set only after the whole resource was copied; an exception skips it, so
            // the next call tries again.
            preferences.edit()
                    .putBoolean("A127729D", true)
                    .apply();
        } catch (Exception e) {
        }
    }

    public static void configureServer(final ServerInfo serverInfo, final Credentials credentials, final String protocol) {
        ServerOptions options = new ServerOptions();
        // Malformed protocol config keeps the options parsed so far.
        try {
            JSONObject jsonObject = new JSONObject(protocol);
            // A missing i6 reads as 0, so IPv6 stays off unless it equals exactly 1; missing p, c
            // or ct keep the ServerOptions defaults.
            options.enableIpv6 = jsonObject.optInt("i6") == 1;
            options.port = jsonObject.optInt("p", options.port);
            options.cipherList = jsonObject.optString("c", options.cipherList);
            options.tls13CipherList = jsonObject.optString("ct", options.tls13CipherList);

            // getJSONObject throws when ssl is absent, so sni keeps its default; for {"p":443} the
            // port becomes 443 and everything else stays default.
            JSONObject tls = jsonObject.getJSONObject("ssl");
            options.sni = tls.optString("s");
        } catch (Exception e) {
        }
        // The password comes from encrypting username:clearPwd with the username as the key
        // argument.
        final String password = CryptoUtils.encrypt(credentials.getUsername() + ":" + credentials.getClearPwd(), credentials.getUsername());

        TrojanServer server = new TrojanServer();
        server.setRemoteAddr(serverInfo.getIp());
        server.setRemotePort(options.port);
        server.setSNI(options.sni);
        server.setTls13CipherList(options.tls13CipherList);
        server.setCipherList(options.cipherList);
        server.setPassword(password);
        server.setEnableIpv6(options.enableIpv6);
        server.setVerifyCert(true);
        server.setVerifyHostname(true);
        VpnSetup.server = server;
    }
}
