/*
 * Feeds query-purchases answers straight into BillingClientLifecycle.onQueryPurchasesResponse,
 * with no billing connection, and reads back the purchases it publishes to check the account-id
 * filter.
 */
package fast.secure.free.proxy.yolo.vpn.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.KVHelper;

/** Only purchases bought under this install's account id (AppConfig.getStringFour()) count. */
@RunWith(RobolectricTestRunner.class)
public class BillingClientLifecycleTest {

    private static Purchase purchase(String accountId) throws Exception {
        return new Purchase("{\"productId\":\"yolo.monthly.try.one.week\",\"purchaseToken\":\"t-" + accountId + "\""
                + (accountId == null ? "" : ",\"obfuscatedAccountId\":\"" + accountId + "\"") + "}", "sig");
    }

    /**
     * Writes myId before the answer so the filter compares against it, and idles afterwards so any
     * update posted to the main looper lands before the list is read.
     */
    private static List<Purchase> answer(BillingClientLifecycle billing, int code, String myId, List<Purchase> list) {
        ((KVHelper) KVHelper.get()).preferences.edit().putString("B92187F3", myId).commit();
        billing.onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(code).build(), list);
        shadowOf(Looper.getMainLooper()).idle();
        return billing.purchases.getValue();
    }

    @Test
    public void keepsOnlyPurchasesOfTheCurrentAccount() throws Exception {
        BillingClientLifecycle billing = new BillingClientLifecycle(RuntimeEnvironment.getApplication());
        Purchase mine = purchase("me");
        List<Purchase> all = Arrays.asList(purchase("other"), mine, purchase(null));

        // Code 0 is BillingClient's OK and 6 its ERROR. With an empty own id, even the purchase
        // with no account id is dropped, so a missing id never matches.
        assertEquals(Collections.singletonList(mine), answer(billing, 0, "me", all));
        // Not OK: the purchases published before stay.
        assertEquals(Collections.singletonList(mine), answer(billing, 6, "other", all));
        // No account id of our own: none is ours.
        assertTrue(answer(billing, 0, "", all).isEmpty());
    }
}
