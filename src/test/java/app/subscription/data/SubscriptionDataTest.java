/*
 * Robolectric tests of the subscription data. One writes a PurchaseRecord through
 * ReplaceSubscriptionsTask and reads it back from Room's LiveData. The other serves encrypted
 * verify replies from a local HttpServer and checks that PurchaseRepository records a subscription
 * only when the reply's code is 200. The shared statics (the URL, the database singleton and one
 * stored preference) are restored after each test.
 */
package app.subscription.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.KVHelper;
import d.a.a.v0.g_2;
import app.server.config.AesGcmCipher;
import fast.secure.free.proxy.yolo.vpn.data.billing.AppDatabase;
import fast.secure.free.proxy.yolo.vpn.utils.ProxyHelper;

/** The subscriptions' Room table and the purchase check that fills it. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionDataTest {
    private static final String SKU = "fast.secure.free.proxy.yolo.vpn.annual";
    /**
     * Read when JUnit builds the test instance, before any test changes the field, so restore can
     * put it back.
     */
    private final String primaryUrl = ProxyHelper.primaryUrl;

    @After
    public void restore() {
        ProxyHelper.primaryUrl = primaryUrl;
        AppDatabase.instance = null;
        ((KVHelper) KVHelper.get()).preferences.edit().remove(g_2.KEY).commit();
    }

    private static Purchase purchase() throws Exception {
        return new Purchase("{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"tok\",\"autoRenewing\":true}", "sig");
    }

    /**
     * LiveData such as Room's only updates while it has an active observer, hence the no-op
     * observer. The loop polls up to 500 times at 10 ms until the list has the expected size, then
     * returns whatever value is there.
     */
    private static <T> T await(LiveData<T> data, int size) throws Exception {
        Observer<T> observer = value -> { };
        data.observeForever(observer);
        for (int i = 0; i < 500 && (data.getValue() == null || ((List<?>) data.getValue()).size() != size); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        data.removeObserver(observer);
        return data.getValue();
    }

    @Test
    public void recordsRoundTripThroughTheDatabase() throws Exception {
        // Cleared so that getInstance builds a new database for this test.
        AppDatabase.instance = null;
        SubscriptionRepository repository = new SubscriptionRepository(Executors.newSingleThreadExecutor(),
                AppDatabase.getInstance(RuntimeEnvironment.getApplication()));
        PurchaseRecord record = new PurchaseRecord(purchase());
        record.activeUntilMillisec = 1234L;
        // Writes go through the repository's executor, off the main thread.
        repository.executor.execute(new ReplaceSubscriptionsTask(repository, Collections.singletonList(record)));

        List<PurchaseRecord> stored = await(repository.allSubscriptions, 1);
        assertEquals(SKU, stored.get(0).sku);
        assertEquals("tok", stored.get(0).purchaseToken);
        assertEquals(Long.valueOf(1234L), stored.get(0).activeUntilMillisec);
        assertTrue(stored.get(0).willRenew);

        // The delete also runs on the executor, because Room refuses queries on the main thread by
        // default.
        repository.executor.execute(() -> repository.database.subscriptionDao().deleteAll());
        assertEquals(0, await(repository.allSubscriptions, 0).size());
    }

    @Test
    public void onlyAnAcceptedCheckRecordsThePurchase() throws Exception {
        // A one-element array lets the test change the reply between calls, since the handler
        // lambda can only capture an effectively final variable.
        final String[] reply = {"{\"code\":403}"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/yl/p/v5/verify", exchange -> {
            // The reply is encrypted on each request with the payload key, so the current reply
            // text is the one served.
            byte[] body = new AesGcmCipher().encrypt(reply[0], ProxyHelper.getToken()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ProxyHelper.primaryUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        PurchaseRepository repository = new PurchaseRepository();
        try {
            // Refused.
            repository.verifyPurchase(purchase(), RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idle();
            // A refused check leaves the LiveData without any value.
            assertNull(repository.subscriptions.getValue());

            // Accepted: the confirmed subscription becomes a record.
            reply[0] = "{\"code\":200,\"data\":[{\"a\":\"" + SKU + "\",\"b\":99}]}";
            repository.verifyPurchase(purchase(), RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idle();
            // The b value of 99 becomes the record's activeUntilMillisec.
            assertEquals(Long.valueOf(99L), repository.subscriptions.getValue().get(0).activeUntilMillisec);
        } finally {
            server.stop(0);
        }

        // Unreachable.
        repository = new PurchaseRepository();
        repository.verifyPurchase(purchase(), RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(repository.subscriptions.getValue());
    }
}
