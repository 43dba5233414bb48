/*
 * Robolectric tests of ConfigFetcher against ConfigServer on the loopback address. Each test
 * starts with fresh preferences and a running server and stops the server afterwards. They
 * exercise the fallback from a dead primary URL, the rejection of a reply whose code isn't 200,
 * and which values applyConfig keeps.
 */
package app.server.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import app.prefs.KVHelper;
import app.prefs.settings.AppConfig;
import app.server.replacement.ConfigServer;
import app.server.select.ServerRepository;
import app.util.AppUtilsKt;
import fast.secure.free.proxy.yolo.vpn.utils.ProxyHelper;
import net.params.OptionParams;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config fetch's rules, against the config server replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFetcherTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Fresh preferences for each test, so servers and settings stored by one test can't
        // satisfy another's asserts.
        KVHelper.instance = null;
        KVHelper.init(context.getSharedPreferences("test", 0));
        ConfigServer.start();
    }

    @After
    public void tearDown() {
        ConfigServer.stop();
    }

    /** A base URL where nothing listens. */
    public static String deadUrl() throws Exception {
        // The port is free when bound, and closing the socket on return leaves a URL where nothing
        // listens.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 15 seconds, idling the main looper each time so work the
        // fetch posts there runs; on timeout it returns quietly and the asserts fail instead.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchTriesTheFallbackUrlAfterADeadPrimary() throws Exception {
        OptionParams params = AppUtilsKt.buildConfig(false);
        // A dead primary and a live fallback, so any stored result proves that the fallback was
        // tried.
        params.platform = deadUrl();
        params.version = ConfigServer.getUrl();
        new ConfigFetcher().fetch(context, params, new AesGcmCipher());
        await(() -> !ServerRepository.getServerList().isEmpty());

        // After the fetch the repository holds 9 servers in 4 cities, and the last path the server
        // saw is the full request's.
        assertEquals(9, ServerRepository.getServerList().size());
        assertEquals(4, ServerRepository.loadCities(false).size());
        assertEquals("/yl/c/v5/full", ConfigServer.getLastPath());
    }

    @Test
    public void aReplyWithACodeOtherThan200IsAFailure() throws Exception {
        // The reply is encrypted with the same payload key as real replies and served with HTTP
        // 200, so only the code 500 inside it can make the fetch fail.
        byte[] reply = new AesGcmCipher().encrypt("{code:500,data:{s:[{i:'127.0.0.1',co:'US',con:'United States',sid:'1',c:1}]}}",
                ProxyHelper.getToken()).getBytes(StandardCharsets.UTF_8);
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        other.start();
        try {
            String url = "http://127.0.0.1:" + other.getAddress().getPort();
            assertFalse(new ConfigFetcher().sendLiteSync(context, url, AppUtilsKt.buildConfig(false), new AesGcmCipher()));
            // The server listed in the rejected reply must not be stored.
            assertTrue(ServerRepository.loadCities(false).isEmpty());
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void applyConfigStoresOnlyAcceptedValues() throws Exception {
        ConfigFetcher fetcher = new ConfigFetcher();
        fetcher.applyConfig(new JSONObject("{t:5,data:{sc:{mt:48,m:7},vc:{b:21},"
                + "s:[{i:'127.0.0.1',co:'US',con:'United States',ci:'us-nyc',sid:'1',c:1}]}}"), context, false);
        // Every value here is refused, so the first call's values survive: mt 9001, m 0, b 0 and
        // an empty s.
        fetcher.applyConfig(new JSONObject("{data:{sc:{mt:9001,m:0},vc:{b:0},s:''}}"), context, false);
        assertEquals(48, AppConfig.getAutoDisconnectMinutes(0));
        assertEquals(7, AppConfig.getIntOption(300));
        assertEquals(21, AppConfig.getLatestVersionCode());
        assertEquals(1, ServerRepository.loadCities(false).size());

        // mt 9000 is kept and 47 is refused, so together with the calls above, 48 and 9000 are
        // accepted while 47 and 9001 are not.
        fetcher.applyConfig(new JSONObject("{data:{sc:{mt:9000}}}"), context, false);
        fetcher.applyConfig(new JSONObject("{data:{sc:{mt:47}}}"), context, false);
        assertEquals(9000, AppConfig.getAutoDisconnectMinutes(0));

        // "t" is stored before the missing "data" throws.
        assertThrows(JSONException.class, () -> fetcher.applyConfig(new JSONObject("{t:9}"), context, false));
        assertEquals(9, AppConfig.getTimestamp());
    }
}
