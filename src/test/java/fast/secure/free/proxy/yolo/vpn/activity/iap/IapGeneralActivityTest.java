/*
 * Robolectric tests of IapGeneralActivity in two cases. With no SKU details, fixed prices appear
 * after five seconds and a tap only raises an error toast. With details set through
 * BillingClient.setTestSkuDetails and a billing connection already created, the savings come from
 * those prices and a tap launches a flow that ends with nothing bought. All waiting is done by
 * explicit idle or idleFor calls on Robolectric's paused main looper.
 */
package fast.secure.free.proxy.yolo.vpn.activity.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.subscription.data.PurchaseRepository;
import app.subscription.data.SubscriptionMerger;
import app.subscription.data.SubscriptionRepository;
import app.util.AppUtilsKt;
import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.YoloApplication;
import fast.secure.free.proxy.yolo.vpn.billing.BillingClientLifecycle;
import fast.secure.free.proxy.yolo.vpn.data.billing.AppDatabase;

/** The plans screen, with the billing stand-in unpaid. */
@RunWith(RobolectricTestRunner.class)
public class IapGeneralActivityTest {

    @Before
    public void freshSingletons() {
        // This runs before each test so that neither the screen nor getInstance below can pick up
        // a billing connection, repository or database left by the previous test.
        BillingClientLifecycle.instance = null;
        SubscriptionMerger.instance = null;
        SubscriptionRepository.instance = null;
        PurchaseRepository.instance = null;
        AppDatabase.instance = null;
    }

    @After
    public void unpaid() {
        // Clears the SKU details that the second test sets, so the first test, which needs none,
        // passes whichever order they run in.
        BillingClient.clearTestData();
    }

    @Test
    public void withoutDetailsShowsFallbackPlansAfterFiveSecondsAndATapBuysNothing() {
        IapGeneralActivity activity = Robolectric.buildActivity(IapGeneralActivity.class).setup().get();
        for (View plan : new View[]{activity.weeklyButton, activity.monthlyButton, activity.annualButton}) {
            assertEquals(View.VISIBLE, plan.getVisibility());
        }
        assertEquals(View.INVISIBLE, activity.manageContainer.getVisibility());
        assertEquals("", activity.monthlyPriceView.getText().toString());

        // Moves the paused main looper's clock five seconds ahead and runs every delayed task due
        // by then, which is when the fallback prices appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // In the fallback texts, monthly $6.99 and annual $39.99 are each followed by their period
        // string, and the weekly line is built from the same $6.99 through its template.
        assertEquals("$6.99" + activity.getString(R.string.view_pro_product_month), activity.monthlyPriceView.getText().toString());
        assertEquals(activity.getString(R.string.market_price_week_template, "$6.99"), activity.weeklyPriceView.getText().toString());
        assertEquals("$39.99" + activity.getString(R.string.view_pro_product_year), activity.annualPriceView.getText().toString());
        // The fallback savings of 66% does not follow from these two prices, which the second
        // test's formula turns into 52%.
        assertEquals(activity.getString(R.string.save_template, "66%"), activity.savingsView.getText().toString());

        activity.monthlyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without details, the tap ends in this error toast, and it neither activates the app nor
        // finishes the screen.
        assertEquals(activity.getString(R.string.home_vpn_server_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtilsKt.isActivated());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void detailsGiveSavingsAndATapLaunchesAFlowThatEndsUnpaid() throws Exception {
        // These are set before create below so that the billing connection finds both
        // subscriptions; price_amount_micros is the price times one million, so 6.99 becomes
        // 6990000.
        BillingClient.setTestSkuDetails(Arrays.asList(
                new SkuDetails("{\"productId\":\"fast.secure.free.proxy.yolo.vpn.monthly\",\"type\":\"subs\",\"price\":\"$6.99\",\"price_amount_micros\":6990000}"),
                new SkuDetails("{\"productId\":\"fast.secure.free.proxy.yolo.vpn.annual\",\"type\":\"subs\",\"price\":\"$39.99\",\"price_amount_micros\":39990000}")));
        // MainActivity's lifecycle creates the billing connection before the screen opens.
        BillingClientLifecycle billing = BillingClientLifecycle.getInstance((YoloApplication) RuntimeEnvironment.getApplication());
        billing.create();
        // Runs whatever the new connection posted to the main looper before the screen is built.
        shadowOf(Looper.getMainLooper()).idle();

        IapGeneralActivity activity = Robolectric.buildActivity(IapGeneralActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // (6.99 - 39.99 / 12) / 6.99 = 0.523
        assertEquals(activity.getString(R.string.save_template, "52%"), activity.savingsView.getText().toString());

        activity.monthlyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // A null toast shows the tap took the purchase path; the launched flow leaves
        // purchaseState at NIL, so nothing counts as bought and the screen stays open.
        assertEquals(BillingClientLifecycle.PurchaseState.NIL, billing.purchaseState.getValue());
        assertFalse(AppUtilsKt.isActivated());
        assertFalse(activity.isFinishing());
    }
}
