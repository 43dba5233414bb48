/* Stand-in for the app's back end (the config server, which can't be had): one HTTP server on
 * 127.0.0.1 for the server-list config (POST /yl/c/v5/full and /yl/c/v5/lite), the ads config
 * (POST /yl/a/v5/ac) and the purchase check (POST /yl/p/v5/verify, always refused). A request body
 * is the app's payload: decrypted with AesGcmCipher and ProxyHelper.getToken(), and its "s" must be
 * the RequestSigner signature of its other keys. The reply is encrypted the same way: {"code":200,...}
 * from the data files next to this file (config.json, ads.json), or {"code":403} for a bad payload
 * or signature. Start: static start()/start(port), stop(), getUrl(); or main([port]). */
package app.server.replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.server.config.AesGcmCipher;
import fast.secure.free.proxy.yolo.vpn.utils.ProxyHelper;
import net.sign.RequestSigner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class ConfigServer {
    private static final String DATA_DIR = "stubs/app/server/replacement/";
    private static HttpServer server;
    private static JSONObject config;
    private static JSONObject ads;
    private static volatile String lastPath;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Config server at " + getUrl() + " (set vpn.primary.url / vpn.fallback.url to it)");
        Thread.currentThread().join();
    }

    public static synchronized void start() throws IOException {
        start(0);
    }

    /** Starts on the given port of 127.0.0.1 (0: any free one); a running server is kept. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        try {
            config = new JSONObject(read("config.json"));
            ads = new JSONObject(read("ads.json"));
        } catch (Exception e) {
            throw new IOException("Config server data unreadable", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ConfigServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The base URL, e.g. http://127.0.0.1:40123; null while stopped. */
    public static synchronized String getUrl() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The path of the last request (for tests). */
    public static String getLastPath() {
        return lastPath;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        lastPath = path;
        JSONObject reply = new JSONObject();
        int status = 200;
        try {
            boolean valid = "POST".equals(exchange.getRequestMethod()) && isSigned(readAll(exchange.getRequestBody()));
            if (!valid || path.equals("/yl/p/v5/verify")) {
                reply.put("code", 403);
            } else if (path.equals("/yl/c/v5/full") || path.equals("/yl/c/v5/lite")) {
                JSONObject data = new JSONObject(config.getJSONObject("data").toString());
                data.put("p", encryptPassword(config.getString("password")));
                reply.put("code", 200).put("t", System.currentTimeMillis()).put("data", data);
            } else if (path.equals("/yl/a/v5/ac")) {
                reply.put("code", 200).put("data", ads);
            } else {
                status = 404;
            }
        } catch (Exception e) {
            status = 400;
        }
        byte[] body = status == 200
                ? new AesGcmCipher().encrypt(reply.toString(), ProxyHelper.getToken()).getBytes(StandardCharsets.UTF_8)
                : new byte[0];
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Whether the payload decrypts to a JSON body whose "s" signs its other keys. */
    private static boolean isSigned(String payload) throws Exception {
        String plain = new AesGcmCipher().decrypt(payload, ProxyHelper.getToken());
        if (plain.isEmpty()) return false;
        JSONObject json = new JSONObject(plain);
        Map<String, Object> params = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, json.isNull(key) ? null : json.get(key));
        }
        String expected = new RequestSigner(ProxyHelper.getAccessKeySecret()).sign("POST", params);
        return expected.equals(json.optString("s"));
    }

    /** The account password as Credentials.getClearPwd() reads it: Base64(cipher text|tag|iv16). */
    private static String encryptPassword(String password) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(ProxyHelper.getEncryptKey()), "AES"),
                new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(sealed, sealed.length + iv.length);
        System.arraycopy(iv, 0, out, sealed.length, iv.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /** A data file: from the project root, else from the class path. */
    private static String read(String name) throws IOException {
        if (Files.exists(Paths.get(DATA_DIR + name))) {
            return new String(Files.readAllBytes(Paths.get(DATA_DIR + name)), StandardCharsets.UTF_8);
        }
        try (InputStream in = ConfigServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("Missing " + DATA_DIR + name);
            return readAll(in);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
