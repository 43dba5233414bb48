/*
 * Shows subscription prices from the billing library's product details and starts a purchase when
 * a plan is tapped, or shows a management panel for an account that is already activated. onCreate
 * binds the views and observes four LiveData sources. Product details fill the price views and set
 * priceLoaded, a 5-second delayed task fills fixed placeholder prices only while priceLoaded is
 * still false, vipState switches between the plan and management layouts, and a successful
 * purchase state finishes the activity. A plan tap passes a product id through onClick to
 * startPurchase, which checks local and billing purchase records before it opens the billing flow.
 */
package fast.secure.free.proxy.yolo.vpn.activity.iap;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.locale.LocaleUtils;
import app.config.model.SessionInfo;
import app.server.select.ServerRepository;
import app.prefs.settings.AppConfig;
import app.util.AppUtilsKt;

import app.util.FormattedText;
import app.util.PriceFormatter;
import app.subscription.data.SubscriptionMerger;
import app.subscription.data.PurchaseRecord;

import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.YoloApplication;
import fast.secure.free.proxy.yolo.vpn.billing.BillingClientLifecycle;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * View references are kept as fields so that the product-details observer, the delayed placeholder
 * task and updateSubscriptionUi can all change the same views after onCreate returns.
 */
public class IapGeneralActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = IapGeneralActivity.class.getSimpleName();
    /**
     * Gives the merged PurchaseRecord list. findPurchase reads its subscriptions value directly,
     * and the management panel observes it.
     */
    public SubscriptionMerger purchaseRepository;
    /**
     * Shared billing wrapper that supplies product details, billing purchases, vipState,
     * purchaseState and the BillingClient used to launch a purchase.
     */
    public BillingClientLifecycle billingLifecycle;
    /**
     * Written by the product-details observer and read by showDefaultPrices. Both run on the main
     * thread, so a plain boolean is enough to stop placeholders from replacing real prices.
     */
    public boolean priceLoaded = false;
    public View monthlyButton;
    public ProgressBar monthlyProgress;
    public TextView monthlyPriceView;
    public TextView weeklyPriceView;
    public View annualButton;
    public ProgressBar annualProgress;
    public TextView annualPriceView;
    public TextView annualMonthlyPriceView;
    public View manageContainer;
    public TextView subtitleView;
    public TextView titleView;
    public TextView purchaseDateView;
    public TextView planNameView;
    public TextView manageSubscriptionView;
    public View weeklyButton;
    public TextView monthlyLabel;
    public TextView annualLabel;
    public TextView weeklyLabel;
    public TextView savingsView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in this layout, because several results are used
        // without a null check and would throw at once.
        setContentView(R.layout.view_pro_product_50_n);
        // The Handler is bound to the main looper, so the delayed showDefaultPrices runs on the UI
        // thread, where views may be changed.
        final Handler handler = new Handler(Looper.getMainLooper());
        titleView = findViewById(R.id.title_tv);
        subtitleView = findViewById(R.id.subtitle_tv);
        monthlyPriceView = findViewById(R.id.monthly_price_tv);
        monthlyProgress = findViewById(R.id.monthly_progress);
        weeklyPriceView = findViewById(R.id.weekly_price_tv);
        annualProgress = findViewById(R.id.annual_progress);
        annualPriceView = findViewById(R.id.annual_price_tv);
        annualMonthlyPriceView = findViewById(R.id.annual_month_tv);
        manageContainer = findViewById(R.id.manage_container);
        manageSubscriptionView = findViewById(R.id.manage_subscription_tv);
        // For now a tap goes to onClick, which matches none of its ids and does nothing. The
        // activated branch below replaces this with a listener that opens the store page.
        manageSubscriptionView.setOnClickListener(this);
        monthlyLabel = findViewById(R.id.label_monthly_tv);
        annualLabel = findViewById(R.id.label_annual_tv);
        weeklyLabel = findViewById(R.id.label_weekly_tv);
        purchaseDateView = findViewById(R.id.subscribe_date_tv);
        planNameView = findViewById(R.id.sub_name_tv);
        //返回
        findViewById(R.id.back_iv).setOnClickListener(this);
        //一年 月周期
        annualButton = findViewById(R.id.annual_btn);
        annualButton.setOnClickListener(this);
        //一月 月周期
        monthlyButton = findViewById(R.id.monthly_btn);
        monthlyButton.setOnClickListener(this);
        //一周 周周期
        weeklyButton = findViewById(R.id.weekly_btn);
        weeklyButton.setOnClickListener(this);
        savingsView = findViewById(R.id.saving_num_tv);
        // The cast requires the application object to be YoloApplication, otherwise it throws
        // ClassCastException.
        purchaseRepository = ((YoloApplication) getApplication()).getSubscriptionMerger();
        billingLifecycle = BillingClientLifecycle.getInstance((YoloApplication) getApplication());
        //获取到的 Skudetails
        billingLifecycle.skuDetails.observe(this, skuDetails -> {
            // When the map is null or isActivated() returns true, nothing is filled and
            // priceLoaded stays false.
            if (skuDetails == null || AppUtilsKt.isActivated() || AppUtilsKt.isActivated()) {
                return;
            }

            // Each of the three product ids is handled on its own. If an id is absent, its views
            // keep their current state, and priceLoaded is still set at the end, so
            // showDefaultPrices will not fill them later.
            SkuDetails monthSkuDetail = skuDetails.get("fast.secure.free.proxy.yolo.vpn.monthly");
            if (monthSkuDetail != null) {
                // A scale of 1 gives the full price. For example, 6990000 micros with a "$" prefix
                // becomes "$6.99".
                String monthPrice = formatPrice(monthSkuDetail, 1);
                final FormattedText formattedText = PriceFormatter.format(this, monthPrice, true, R.string.view_pro_product_month);
                this.monthlyProgress.setVisibility(View.INVISIBLE);
                this.monthlyPriceView.setText(formattedText.plainText);
                this.monthlyPriceView.setVisibility(View.VISIBLE);
            }

            SkuDetails weeklySkuDetail = skuDetails.get("yolo.monthly.try.one.week");
            if (weeklySkuDetail != null) {
                // Unlike the monthly and annual views, the weekly view shows spannedText, placed
                // inside the week template string.
                final FormattedText formattedText = PriceFormatter.format(this, formatPrice(weeklySkuDetail, 1), false, R.string.view_pro_product_month);
                if (weeklyPriceView != null) {
                    this.weeklyPriceView.setText(getString(R.string.market_price_week_template, formattedText.spannedText));
                }
            }

            SkuDetails annualSkuDetail = skuDetails.get("fast.secure.free.proxy.yolo.vpn.annual");
            if (annualSkuDetail != null) {
                // Both figures come from the one annual product: the scale of 1 gives the yearly
                // price, and 1/12 gives a per-month equivalent. For example, 39990000 micros
                // yields "$39.99" and about "$3.3325".
                float oneYearPrice = 1;
                float oneMonthPrice = 0.083333336F;  // = 1/12

                // The two formatted strings are used only when both are non-empty. Otherwise both
                // views receive formatted empty input.
                String[] prices = {"", ""};
                String priceAnnualFormat = formatPrice(annualSkuDetail, oneYearPrice);
                String priceMonthlyFormat = formatPrice(annualSkuDetail, oneMonthPrice);
                if (!TextUtils.isEmpty(priceMonthlyFormat) && !TextUtils.isEmpty(priceAnnualFormat)) {
                    prices[0] = priceAnnualFormat;
                    prices[1] = priceMonthlyFormat;
                }

                final FormattedText formattedText = PriceFormatter.format(this, prices[0], true, R.string.view_pro_product_year);
                this.annualProgress.setVisibility(View.INVISIBLE);
                this.annualPriceView.setText(formattedText.plainText);

                final FormattedText annualMonthlyText = PriceFormatter.format(this, prices[1], false, R.string.view_pro_product_month);
                if (annualMonthlyPriceView != null) {
                    this.annualMonthlyPriceView.setText(annualMonthlyText.plainText);
                    this.annualMonthlyPriceView.setVisibility(View.VISIBLE);
                }
                // The annual price is made visible only after both annual texts are set.
                this.annualPriceView.setVisibility(View.VISIBLE);
            }

            // The micro prices are divided against each other, so any common scale cancels. For
            // example, monthly 6990000 and annual 39990000 give 39990000/12 = 3332500 and (6990000
            // - 3332500) / 6990000 ≈ 0.523, which the percent format shows as "52%".
            if (monthSkuDetail != null && annualSkuDetail != null) {
                float monthlyPrice = monthSkuDetail.getPriceAmountMicros();
                float annualMonthlyPrice = annualSkuDetail.getPriceAmountMicros() * 0.083333336F;
                // When the annual per-month figure is higher than the monthly price, the ratio is
                // negative and the savings text shows a negative percent.
                String saveFormat = NumberFormat.getPercentInstance(Locale.getDefault()).format((monthlyPrice - annualMonthlyPrice) / monthlyPrice);
                this.savingsView.setText(getString(R.string.save_template, saveFormat));
                this.savingsView.setVisibility(View.VISIBLE);
            }
            // Real prices are shown, so the delayed default prices are skipped
            priceLoaded = true;

        });
        // Applies the same visibility and panel setup as updateSubscriptionUi(true), based on the
        // activation state at creation time.
        if (AppUtilsKt.isActivated()) {
            {
                // INVISIBLE rather than GONE, so the hidden plan views keep their space in the
                // layout.
                monthlyButton.setVisibility(View.INVISIBLE);
                monthlyLabel.setVisibility(View.INVISIBLE);
                monthlyProgress.setVisibility(View.INVISIBLE);
                monthlyPriceView.setVisibility(View.INVISIBLE);

                annualButton.setVisibility(View.INVISIBLE);
                annualLabel.setVisibility(View.INVISIBLE);
                annualProgress.setVisibility(View.INVISIBLE);
                annualMonthlyPriceView.setVisibility(View.INVISIBLE);
                annualPriceView.setVisibility(View.INVISIBLE);

                weeklyButton.setVisibility(View.INVISIBLE);
                weeklyPriceView.setVisibility(View.INVISIBLE);
                weeklyLabel.setVisibility(View.INVISIBLE);

                savingsView.setVisibility(View.INVISIBLE);

                manageContainer.setVisibility(View.VISIBLE);
                manageSubscriptionView.setVisibility(View.VISIBLE);
                // Get the subscribed SKU from the session
                try {
                    // If the cast fails, or the list is empty, get(0) throws. The catch below
                    // swallows this, leaving the panel visible with no store link and no
                    // subscription details.
                    ArrayList<SessionInfo> sessionInfo = (ArrayList<SessionInfo>) LocaleUtils.getSessions();
                    // The token of the first session is used as the product id. It is matched
                    // against PurchaseRecord.sku and also put into the store page address.
                    String currentSkuId = sessionInfo.get(0).token;

                    // Replaces the activity-wide listener set earlier, so a tap on the manage text
                    // now opens the store subscription page.
                    manageSubscriptionView.setOnClickListener(view -> {
                                // Manage subscription
                                String url = purchaseUrl(currentSkuId);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                    );

                    // Set details belonging to the subscription state.
                    purchaseRepository.subscriptions.observe(this, purchases -> {
                        // A null list is skipped, so the panel keeps its layout text until a
                        // non-null list arrives.
                        if (purchases == null) {
                            return;
                        }
                        // Localize the subscription info
                        for (PurchaseRecord subscribe : purchases) {
                            // Every matching record rewrites the same views, so the last match in
                            // the list decides what is shown.
                            if (currentSkuId.equals(subscribe.sku)) {
                                // An auto-renewing record gets the active title and description,
                                // and any other record gets the expired or cancelled texts.
                                if (subscribe.autoRenewing) {
                                    titleView.setText(R.string.view_pro_product_subs);
                                    subtitleView.setText(R.string.view_pro_product_subs_desc);
                                } else {
                                    titleView.setText(R.string.view_pro_product_subs_expired);
                                    subtitleView.setText(R.string.view_pro_product_subs_cancel_desc);
                                }
                                // Localize the purchase date
                                SimpleDateFormat format = new SimpleDateFormat("MMM dd,yyyy", Locale.getDefault());
                                // purchaseTime is read as epoch milliseconds. It is formatted as
                                // abbreviated month, two-digit day, a comma with no space, and
                                // four-digit year in the default locale.
                                purchaseDateView.setText(format.format(new Date(subscribe.purchaseTime)));

                                // Localize SKU.
                                switch (currentSkuId) {
                                    case "fast.secure.free.proxy.yolo.vpn.annual":
                                        planNameView.setText(R.string.subs_plan_annual);
                                        break;
                                    case "fast.secure.free.proxy.yolo.vpn.monthly":
                                        planNameView.setText(R.string.subs_plan_monthly);
                                        break;
                                    case "yolo.monthly.try.one.week":
                                    default:
                                        planNameView.setText(R.string.subs_plan_weekly);
                                        break;
                                }
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            } // VIP ends
        } else {
            // Only the buttons, labels and weekly price are shown here. The monthly and annual
            // price views keep their layout state until the observer or showDefaultPrices makes
            // them visible.
            manageContainer.setVisibility(View.INVISIBLE);
            manageSubscriptionView.setVisibility(View.INVISIBLE);

            weeklyButton.setVisibility(View.VISIBLE);
            weeklyPriceView.setVisibility(View.VISIBLE);
            monthlyButton.setVisibility(View.VISIBLE);
            monthlyLabel.setVisibility(View.VISIBLE);
            annualButton.setVisibility(View.VISIBLE);
            annualLabel.setVisibility(View.VISIBLE);
            weeklyLabel.setVisibility(View.VISIBLE);
        }// not VIP ends
        if (!AppUtilsKt.isActivated()) {
            // Runs after five seconds. showDefaultPrices does nothing if real prices have arrived
            // by then.
            handler.postDelayed(this::showDefaultPrices, TimeUnit.SECONDS.toMillis(5));
        }
        //切换订阅状态
        billingLifecycle.vipState.observe(this, this::updateSubscriptionUi);
        //观察付款状态
        billingLifecycle.purchaseState.observe(this, state -> {
            // Only SUCCESS closes the screen. Other states leave it open so another plan can be
            // chosen.
            if (state == BillingClientLifecycle.PurchaseState.SUCCESS) {
                finish();
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts a purchase for one product id. It throws PurchaseException only when no details are
     * loaded for that id; IllegalArgumentException and other runtime exceptions pass through
     * onClick uncaught. The purchase outcome reaches BillingClientLifecycle.onPurchasesUpdated.
     */
    public final void startPurchase(String skuId) throws PurchaseException {
        LiveData<List<Purchase>> billingPurchases = billingLifecycle.purchases;
        LiveData<Map<String, SkuDetails>> skuDetails = billingLifecycle.skuDetails;
        //判断app中 是否有 订阅
        PurchaseRecord local = findPurchase(skuId);
        boolean localValid = local != null;
        //判断google 是否有 订阅
        Purchase billing = findBillingPurchase(billingPurchases, skuId);
        boolean hasPurchase = billing != null;

        // Four outcomes: both records found, only the billing purchase found, only the local
        // record found, or neither found. Each of the first three shows a toast, and only the last
        // starts a purchase.
        if (hasPurchase && localValid) {
            Toast.makeText(this, "You are VIP", Toast.LENGTH_LONG).show();
        } else if (hasPurchase) {
            Toast.makeText(this, "You need login google account which purchased", Toast.LENGTH_LONG).show();
        } else if (localValid) {
            Toast.makeText(this, "You need restore subscription", Toast.LENGTH_LONG).show();
        } else {
            // Null when details have never loaded or when this id is missing from the map. Both
            // cases become a PurchaseException, which onClick turns into a toast.
            final SkuDetails skuDetail = skuDetails.getValue() != null ? skuDetails.getValue().get(skuId) : null;
            if (skuDetail == null) {
                throw new PurchaseException("sku details is null");
            }

            String billingAccountId = AppConfig.getStringFour();
            BillingResult result = billingLifecycle.billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetail).setObfuscatedAccountId(billingAccountId).build());
            // Code 0 is BillingResponseCode.OK, which means the purchase screen was launched. The
            // actual purchase result comes later through the billing listener.
            if (result.getResponseCode() == 0) {
                //付款成功
                if (ServerRepository.isGermanyAvailable()) {
                    AppUtilsKt.loadAd(this, true);
                }
            }
        }
    }

    /**
     * A null id gives the general subscriptions page. Otherwise the product id and this app's
     * package name fill the two placeholders in order, without URL encoding.
     */
    private String purchaseUrl(String skuId) {
        if (skuId == null) {
            return "https://play.google.com/store/account/subscriptions";
        }
        String format = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";
        return String.format(format, skuId, getApplicationContext().getPackageName());
    }

    /**
     * Called by the vipState observer. true hides every plan view and builds the management panel
     * in the same way as onCreate, and false shows the plan buttons, labels and weekly price.
     */
    public final void updateSubscriptionUi(boolean isVip) {
        if (isVip) {
            monthlyButton.setVisibility(View.INVISIBLE);
            monthlyLabel.setVisibility(View.INVISIBLE);
            monthlyProgress.setVisibility(View.INVISIBLE);
            monthlyPriceView.setVisibility(View.INVISIBLE);

            annualButton.setVisibility(View.INVISIBLE);
            annualLabel.setVisibility(View.INVISIBLE);
            annualProgress.setVisibility(View.INVISIBLE);
            annualMonthlyPriceView.setVisibility(View.INVISIBLE);
            annualPriceView.setVisibility(View.INVISIBLE);

            weeklyButton.setVisibility(View.INVISIBLE);
            weeklyPriceView.setVisibility(View.INVISIBLE);
            weeklyLabel.setVisibility(View.INVISIBLE);

            savingsView.setVisibility(View.INVISIBLE);

            manageContainer.setVisibility(View.VISIBLE);
            manageSubscriptionView.setVisibility(View.VISIBLE);
            // Get the subscribed SKU from the session
            try {
                ArrayList<SessionInfo> sessionInfo = (ArrayList<SessionInfo>) LocaleUtils.getSessions();
                // Same session lookup as in onCreate. Any failure here is swallowed by the catch
                // below.
                String currentSkuId = sessionInfo.get(0).token;

                manageSubscriptionView.setOnClickListener(view -> {
                            // Manage subscription
                            String url = purchaseUrl(currentSkuId);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                );

                // Set details belonging to the subscription state.
                purchaseRepository.subscriptions.observe(this, purchases -> {
                    if (purchases == null) {
                        return;
                    }
                    // Localize the subscription info
                    for (PurchaseRecord subscribe : purchases) {
                        if (currentSkuId.equals(subscribe.sku)) {
                            if (subscribe.autoRenewing) {
                                titleView.setText(R.string.view_pro_product_subs);
                                subtitleView.setText(R.string.view_pro_product_subs_desc);
                            } else {
                                titleView.setText(R.string.view_pro_product_subs_expired);
                                subtitleView.setText(R.string.view_pro_product_subs_cancel_desc);
                            }
                            // Localize the purchase date
                            SimpleDateFormat format = new SimpleDateFormat("MMM dd,yyyy", Locale.getDefault());
                            purchaseDateView.setText(format.format(new Date(subscribe.purchaseTime)));

                            // Localize SKU.
                            switch (currentSkuId) {
                                case "fast.secure.free.proxy.yolo.vpn.annual":
                                    planNameView.setText(R.string.subs_plan_annual);
                                    break;
                                case "fast.secure.free.proxy.yolo.vpn.monthly":
                                    planNameView.setText(R.string.subs_plan_monthly);
                                    break;
                                case "yolo.monthly.try.one.week":
                                default:
                                    planNameView.setText(R.string.subs_plan_weekly);
                                    break;
                            }
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        } else {
            // The management panel is hidden and the plan views are shown again. The price texts
            // set earlier are left as they are.
            manageContainer.setVisibility(View.INVISIBLE);
            manageSubscriptionView.setVisibility(View.INVISIBLE);

            weeklyButton.setVisibility(View.VISIBLE);
            weeklyPriceView.setVisibility(View.VISIBLE);
            monthlyButton.setVisibility(View.VISIBLE);
            monthlyLabel.setVisibility(View.VISIBLE);
            annualButton.setVisibility(View.VISIBLE);
            annualLabel.setVisibility(View.VISIBLE);
            weeklyLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from the delayed post in onCreate. It fills fixed dollar placeholders, including a
     * fixed savings string, and the weekly view reuses the same template as the live path.
     */
    public final void showDefaultPrices() {
        // Skip if the real prices have already been shown
        if (priceLoaded) {
            return;
        }

        this.monthlyProgress.setVisibility(View.INVISIBLE);
        this.monthlyPriceView.setText(new StringBuilder("$6.99").append(getString(R.string.view_pro_product_month)).toString());
        this.monthlyPriceView.setVisibility(View.VISIBLE);

        this.weeklyPriceView.setText(getString(R.string.market_price_week_template, "$6.99"));

        this.annualProgress.setVisibility(View.INVISIBLE);
        this.annualMonthlyPriceView.setText(new StringBuilder("$3.33").append(getString(R.string.view_pro_product_month)).toString());
        this.annualMonthlyPriceView.setVisibility(View.VISIBLE);

        this.annualPriceView.setText(new StringBuilder("$39.99").append(getString(R.string.view_pro_product_year)).toString());
        this.annualPriceView.setVisibility(View.VISIBLE);

        savingsView.setText(getString(R.string.save_template, "66%"));
        savingsView.setVisibility(View.VISIBLE);
    }

    /**
     * Concats the currency symbol with the price multiplied by scale.
     * <pre>
     * $50 * 1.2 = $60
     * Rs.50 * 2.3 = Rs.115
     * </pre>
     */
    public final String formatPrice(SkuDetails skuDetails, float scale) {
        // Raw price text including the currency symbol.
        String skuPrice = skuDetails.getPrice();
        if (TextUtils.isEmpty(skuPrice)) {
            return "";
        }

        // Everything before the first digit is the currency symbol.
        int index = 0;
        // Stops at the first digit, so "US$6.99" yields "US$". A format that starts with a digit,
        // such as "6,99 €", yields an empty prefix, and the symbol after the number is dropped.
        while (index < skuPrice.length() && !Character.isDigit(skuPrice.charAt(index))) {
            ++index;
        }
        // When the price text has no digits at all, the ISO currency code is used as the prefix
        // instead.
        String currencySymbol = index == skuPrice.length()
                ? skuDetails.getPriceCurrencyCode()
                : skuPrice.substring(0, index);
        long price = skuDetails.getPriceAmountMicros();
        // The micro price is divided by 1,000,000 and scaled, and the float is appended
        // unrounded. For example, 39990000 with scale 0.083333336 gives "$" followed by about
        // 3.3325, not "$3.33".
        return currencySymbol + price / 1000000f * scale;
    }

    /**
     * Reads the repository's current list without observing it. A null list or no match returns
     * null, and productId must not be null.
     */
    private PurchaseRecord findPurchase(String productId) {
        List<PurchaseRecord> localPurchases = purchaseRepository.subscriptions.getValue();
        if (localPurchases != null) {
            for (PurchaseRecord p : localPurchases) {
                if (productId.equals(p.sku)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Reads the billing purchase list's current value. A null list, or no first-entry match,
     * returns null.
     */
    private Purchase findBillingPurchase(LiveData<List<Purchase>> billingPurchases, String skuId) {
        final List<Purchase> iaps = billingPurchases.getValue();
        if (iaps != null) {
            for (Purchase item : iaps) {
                // Only the first entry of getSkus() is compared, so a match on a later entry is not
                // found.
                if (skuId.equals(item.getSkus().get(0))) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * A checked exception thrown by startPurchase when product details are missing. As a
     * non-static inner class, each instance holds a reference to this activity.
     */
    public class PurchaseException extends Exception {
        public PurchaseException(String msg) {
            super(msg);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only PurchaseException is caught, which shows a short toast. Other exceptions from
        // startPurchase propagate.
        try {
            if (id == R.id.back_iv) {
                onBackPressed();
            } else if (id == R.id.monthly_btn) {
                startPurchase("fast.secure.free.proxy.yolo.vpn.monthly");
            } else if (id == R.id.annual_btn) {
                startPurchase("fast.secure.free.proxy.yolo.vpn.annual");
            } else if (id == R.id.weekly_btn) {
                startPurchase("yolo.monthly.try.one.week");
            }
        } catch (PurchaseException exception) {
            Toast.makeText(this, getString(R.string.home_vpn_server_failed), Toast.LENGTH_SHORT).show();
        }
    }

}
