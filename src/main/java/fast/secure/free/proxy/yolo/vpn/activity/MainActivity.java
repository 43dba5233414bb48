/*
 * Runs the main screen of the proxy app. It ties a connect button, a location picker and a
 * navigation drawer to a ProxyManagerImpl built in onCreate, and shows connection progress through
 * callbacks (onConnecting, onAnimationEnd, finishProgress, onFinished, onComplete) that drive a
 * progress bar and a Lottie animation. The singleton AdsSettings.frequency is shared state between
 * these callbacks and click handling: onCancel sets it to 0, onAnimationEnd sets it to 1,
 * finishProgress sets it to 2 or 3, and the location picker is refused while it is 0. Billing
 * purchase events are signature-checked, recorded, and posted to vipState, which retitles the
 * drawer's in-app item. onCreate must finish first, because the other methods use the fields it
 * assigns.
 */
package fast.secure.free.proxy.yolo.vpn.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieDrawable;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.fast.secure.free.facade.manager.ProxyManagerImpl;
import com.google.android.material.navigation.NavigationView;
import com.albevo.rate.RatingDialog;

import app.prefs.KVHelper;
import app.prefs.settings.AppConfig;
import app.flag.FlagHelper;
import app.locale.LocaleUtils;
import app.vpn.service.AnimationCallback;
import app.vpn.service.VpnLifecycleCallbacks;
import app.server.select.ServerRepository;
import app.server.select.Tuple;
import app.proxy.task.ProxyState;
import app.rate.RateCancelListener;
import app.rate.RateManager;
import app.util.AppPreferences;
import app.util.AppUtilsKt;
import app.util.DismissClickListener;
import app.util.ShareClickListener;
import app.ui.util.AdsSettings;
import app.ads.AdsManager;
import app.ui.anim.LottieController;
import app.ui.anim.ProgressAnimator;
import app.ui.anim.ProgressEndListener;
import app.util2.SignatureVerifier;
import app.subscription.data.PurchaseRecord;
import app.subscription.data.PurchaseRepository;
import app.subscription.data.SubscriptionMerger;
import ads.interstitial.InterstitialManager;

import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.YoloApplication;
import fast.secure.free.proxy.yolo.vpn.activity.iap.IapGeneralActivity;
import fast.secure.free.proxy.yolo.vpn.billing.BillingClientLifecycle;
import fast.secure.free.proxy.yolo.vpn.service.YoloVpnService;
import fast.secure.free.proxy.yolo.vpn.utils.LocationValidator;
import fast.secure.free.proxy.yolo.vpn.utils.NetworkValidator;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * This class is also handed to the proxy manager as proxyConfig.listener, so the connection
 * callbacks below arrive here.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        ProgressAnimator.ProgressListener, AnimationCallback {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Wraps the progress bar and its animatorSet. onCreate sets its listener to this activity, so
     * finishProgress's listener.onFinished call lands in onFinished below.
     */
    public ProgressAnimator progressController;

    /**
     * Lottie animation on the connect button. onConnecting sets a looping range of 0.14 to 0.735,
     * while onFinished and resetConnectButton restore the full range and park it on a fixed frame.
     */
    public LottieController buttonAnimator;

    /**
     * Assigned in onCreate. The connect clicks toggle it, the location click passes its intent
     * through it, and the first local broadcast action releases it.
     */
    public VpnLifecycleCallbacks proxyManager;

    /**
     * Also passed to the proxy config as adsProvider. Its adLoader is cast to InterstitialManager
     * whenever an interstitial is shown.
     */
    public AdsManager adManager;

    public TextView countryNameText;
    public ImageView countryFlag;

    public RelativeLayout connectLayout;
    public TextView statusText;
    public FrameLayout dimLayer;
    /**
     * Bound to the main looper, so every delayed task posted here runs on the UI thread and may
     * touch views.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily by the restore-purchase item and reset to null after it is dismissed, so the
     * next restore builds a new dialog.
     */
    public AlertDialog loadingDialog;
    /**
     * Stays null if onCreate returned early after a failed super.onCreate; onDestroy relies on
     * that null check.
     */
    public BillingClientLifecycle billingLifecycle;

    /**
     * Shared from the application object. Its subscriptions list gives the purchase tokens that
     * are already recorded, which purchasesObserver uses to skip duplicates.
     */
    public SubscriptionMerger purchaseViewModel;

    /**
     * Observer of vipState. It shows the in-app item in any case and sets its title to the ad-free
     * text when vipState is true, otherwise to the pro-version text, rendered bold in amber
     * through Html.fromHtml.
     */
    public void updateIapMenuItem(boolean vipState) {

        NavigationView navigationView = findViewById(R.id.navView);
        Menu menu = navigationView.getMenu();
        MenuItem iapMenuItem = menu.findItem(R.id.iapGeneral);

        if (iapMenuItem != null) {
            iapMenuItem.setVisible(true);
            String title = getString(R.string.all_yolo_pro_version);
            if (vipState) {
                title = getString(R.string.all_yolo_ad_free_pro);
            }
            iapMenuItem.setTitle(Html.fromHtml("<font color='#F7B500'><b>" + title + "</b></font>"));
        }
    }

    /**
     * Registered with LocalBroadcastManager in onCreate for two actions. The first releases the
     * proxy manager and shows the exit dialog one second later. The second re-reads the activation
     * state and posts it to vipState.
     */
    public final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            if ("com.fast.secure.free.base.BCF11C78".equals(intent.getAction())) {
                // The 1000 ms delay runs on mainHandler, so both release and the dialog happen on
                // the UI thread.
                mainHandler.postDelayed(() -> {
                    proxyManager.release();
                    AppUtilsKt.showExitDialog(MainActivity.this);
                }, 1000L);

            } else if ("com.fast.secure.free.base.79690DE1".equals(intent.getAction())) {

                boolean vipState = AppUtilsKt.isActivated();
                // postValue hands the value to the main thread, where vipState's observer,
                // updateIapMenuItem, retitles the menu item.
                billingLifecycle.vipState.postValue(vipState);
            }
        }
    };

    @Override
    public void onRepeat() {
        // Fetches the remote config again 3 s after each repeat.
        mainHandler.postDelayed(() -> AppUtilsKt.loadAd(getApplicationContext(), AppUtilsKt.isFlagSet()), 3000L);
    }

    /**
     * Reacts only to a non-empty subscription list while ServerRepository.isGermanyAvailable() is
     * true, by calling loadAd with true. A null list or an empty list does nothing.
     */
    public final Observer<List<PurchaseRecord>> subscriptionObserver = subscriptions -> {
        if (subscriptions == null) {
            // waiting for purchase info to load
        } else if (subscriptions.isEmpty()) {
            // no active subscriptions
        } else if (ServerRepository.isGermanyAvailable()) {
            AppUtilsKt.loadAd(this, true);
        }
    };

    /**
     * Runs on every purchaseEvent, even while the activity is stopped, because it is attached with
     * observeForever. A null list returns without touching the flag, while an empty list ends with
     * setFlag(false).
     */
    public final Observer<List<Purchase>> purchasesObserver = purchases -> {
        if (purchases == null) {
            return;
        }

        List<PurchaseRecord> subscriptions = purchaseViewModel.subscriptions.getValue();
        // Holds the tokens already recorded. Example: recorded {A} and verified purchases A and B
        // send only B to verifyPurchase, yet hasSubscription still becomes true.
        Set<String> processedPurchases = new HashSet<>();
        if (subscriptions != null) {
            for (PurchaseRecord purchase : subscriptions) {
                processedPurchases.add(purchase.purchaseToken);
            }
        }

        boolean hasSubscription = false;

        for (Purchase purchase : purchases) {
            int purchaseState = purchase.getPurchaseState();

            // Both conditions must hold. A pending purchase, or one whose signature fails against
            // the embedded public key, counts neither as recorded nor as a subscription.
            if (purchaseState == Purchase.PurchaseState.PURCHASED
                    && SignatureVerifier.verify("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw1f7YCIqe88NsJVb0f63/eEntOBvzb115tA7FVzK5TqFXo/P5l7s8+t3xphrnsQ2Isf7ivX/t8erpN1M/lcmWWlWSXtmji6Q6ix0i2WnE5HCiOUmr4YbDSjFCkNxgP5ltCht2BglNPRe15Ptk0kNZmEiFOaCndR120OiRLZP0LHQTrkBB9syRsPbRBU2FUfNrwrwA4SACkq4OAfwOh+dD4RKWMRVQJ6P6qnorK/1Jz5yIFkeFjb6dvFCIsNf0cMDzhsOKddrF1ksfMgRu1hT+16x3Fgz6aMVPTPQl38fuxQkpZUWiEkJ6mGntGwHljNAqdM8qhTezkYns7LRlH3xsQIDAQAB",
                    purchase.getOriginalJson(), purchase.getSignature())) {
                String sku = purchase.getSkus().get(0);
                if (!processedPurchases.contains(purchase.getPurchaseToken())) {
                    // Record the new purchase in the background
                    Context context = getApplicationContext();
                    PurchaseRepository purchaseSource = purchaseViewModel.purchaseSource;
                    // verifyPurchase runs on the repository's executor, off the UI thread, with
                    // the application context captured before the task is submitted.
                    purchaseSource.executor.execute(() -> purchaseSource.verifyPurchase(purchase, context));
                }
                hasSubscription = true;
                // Skips the trailing code, which handles only purchases that failed the checks.
                continue;
            }
            // Pending or failed signature verification
            String err = "Invalid purchase " + purchase;
        }

        // The flag reflects only this delivery. It is true if at least one purchase passed, and
        // activation is then re-read and posted so the menu title follows.
        AppUtilsKt.setFlag(hasSubscription);
        boolean vipState = AppUtilsKt.isActivated();
        billingLifecycle.vipState.postValue(vipState);
    };

    // Callback when the VPN connection is successful
    @Override
    public void onComplete() {
        // Runs in three stages: reset the button, update the rating counters and maybe show the
        // rating dialog, then show an interstitial to users who are not activated.
        resetConnectButton();

        // Count connections for the rating prompt
        if (RateManager.instance != null && RateManager.instance.context != null) {
            RateManager rateManager = RateManager.instance;
            SharedPreferences prefs = rateManager.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
            long installDate = prefs.getLong("android_rate_install_date", 0L);
            // Compares the whole days since install with the day of the last connect. Example:
            // install 3 days ago with stored day 2 gives 3 > 2, so the count restarts at 1. A
            // second connect that day finds stored day 3, and 3 > 3 is false, so the count becomes
            // 2.
            int connectCount = (int) ((new Date().getTime() - installDate) / 86400000L)
                    > prefs.getInt("android_rate_last_connect_date", 0)
                    ? 1
                    : prefs.getInt("android_rate_connect_count", 0) + 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("android_rate_connect_count", connectCount);
            editor.apply();

            // Stores today's day index after the count, so the next connect on the same day
            // increments the count instead of restarting it.
            int connectDay = (int) ((new Date().getTime() - prefs.getLong("android_rate_install_date", 0L)) / 86400000L);
            SharedPreferences.Editor dayEditor = prefs.edit();
            dayEditor.putInt("android_rate_last_connect_date", connectDay);
            dayEditor.apply();

            // The after-click counter grows only when both flags hold, and the second flag
            // defaults to true when it is absent.
            if (prefs.getBoolean("android_rate_is_click_greater_than_threshold", false)
                    && prefs.getBoolean("android_rate_is_never_show_share_dialog", true)) {
                int countAfterClick = prefs.getInt("android_rate_connect_count_after_click", 0) + 1;
                SharedPreferences.Editor clickEditor = prefs.edit();
                clickEditor.putInt("android_rate_connect_count_after_click", countAfterClick);
                clickEditor.apply();
            }
        }

        boolean showRateDialog = false;
        if (RateManager.instance != null) {
            RateManager rateManager = RateManager.instance;
            if (!rateManager.debug) {
                SharedPreferences prefs = rateManager.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
                // All three must hold. Arrays.binarySearch expects excludedSdkVersions to be
                // sorted, and a negative result means the SDK is not listed. The count must equal
                // connectTimes exactly (2, set in onCreate), so the dialog appears on the second
                // connect of a day and not on later ones.
                if (prefs.getBoolean("android_rate_is_agree_show_dialog", true)
                        && Arrays.binarySearch(rateManager.excludedSdkVersions, Build.VERSION.SDK_INT) < 0
                        && prefs.getInt("android_rate_connect_count", 0) == rateManager.connectTimes) {
                    showRateDialog = true;
                }
            } else {
                // Debug mode on the RateManager skips every condition and shows the dialog.
                showRateDialog = true;
            }
        }

        if (showRateDialog && !isFinishing()) {
            RateManager rateManager = RateManager.instance;
            if (!isFinishing()) {
                RatingDialog.Builder dialogOptions = rateManager.dialogOptions;
                TypedValue value = new TypedValue();
                // Uses the activity theme's appRateDialogTheme attribute when it resolves,
                // otherwise the library's AppRateTheme style.
                dialogOptions.theme = getTheme().resolveAttribute(com.albevo.rate.R.attr.appRateDialogTheme, value, true)
                        ? value.resourceId
                        : com.albevo.rate.R.style.AppRateTheme;
                RatingDialog rateDialog = new RatingDialog(this, dialogOptions, null);
                // Registers the dialog as a lifecycle observer of this activity before it is
                // shown.
                getLifecycle().addObserver(rateDialog);
                rateDialog.setOnCancelListener(new RateCancelListener(rateManager, this, rateDialog));
                rateDialog.show();
            }
        }

        // Activated users never reach this interstitial.
        if (!AppUtilsKt.isActivated()) {
            ((InterstitialManager) adManager.adLoader).showAd(this);
        }
    }

    // Dim the screen, then show the interstitial ad
    @Override
    public void onShowAdWithDim() {
        // Sets the status bar to the dim color and fades in dimLayer (0.7f, 200). After 1200 ms it
        // fades the layer out and shows the ad. Exceptions from window styling are swallowed, so
        // the ad still shows.
        try {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.backDimEnter));
        } catch (Exception e) {
        }
        AppUtilsKt.fadeView(dimLayer, View.VISIBLE, 0.7f, 200);

        mainHandler.postDelayed(()->{
                    // Nested inside the 1200 ms task, so the exit color is applied about 1700 ms
                    // after the method started, after the ad was requested.
                    mainHandler.postDelayed(()->{
                    try {
                        Window window = MainActivity.this.getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(getResources().getColor(R.color.backDimExit));
                    } catch (Exception e) {
                    }
                    }, 500L);
            AppUtilsKt.fadeView(dimLayer, View.GONE, 0.0f, 200);
            ((InterstitialManager) adManager.adLoader).showAd(this);
        }, 1200L);
    }

    // Reset the connect button UI state
    public final void resetConnectButton() {
        // Puts the button in its idle state, with the full Lottie range parked at 0.85 and paused.
        // onComplete calls it, and onCreate calls it when the restored state is 1.
        statusText.setTextColor(getResources().getColor(R.color.statusTextNormal));
        statusText.setText(getString(R.string.connect));
        connectLayout.setVisibility(View.VISIBLE);
        connectLayout.setBackgroundResource(R.drawable.yoo_connect_button_normal);
        buttonAnimator.animation.setMinAndMaxProgress(0.0f, 1.0f);
        buttonAnimator.animation.setProgress(0.85f);
        buttonAnimator.animation.pauseAnimation();
    }

    @Override
    public void onAnimationEnd() {
        // Sets frequency to 1, which lifts the location-picker block set by onCancel. The bar then
        // animates from its current value to 10000 over 500 ms with acceleration, and
        // ProgressEndListener handles the end.
        AdsSettings.getInstance().frequency = 1;
        // runOnUiThread makes the animator start on the UI thread, whichever thread calls this
        // method.
        runOnUiThread(() -> {
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressController.progressBar, "progress", progressController.progressBar.getProgress(), 10000);
            progressAnimator.setDuration(500L).setInterpolator(new AccelerateInterpolator());
            progressAnimator.addListener(new ProgressEndListener(progressController));
            progressAnimator.start();
        });
    }

    // Handle back press to close the drawer or move the task to the back
    @Override
    public void onBackPressed() {

        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        // Back first closes an open drawer. Otherwise moveTaskToBack(false) moves the task to the
        // background instead of finishing the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            moveTaskToBack(false);
        }
    }

    // Handle button clicks
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both the connect layout and the separate button view toggle the connection.
        if (id == R.id.buttonConnect || id == R.id.button) {
            proxyManager.toggle();
        } else if (id == R.id.autoSelectLayout) {
            // frequency is 0 after onCancel restarts the progress animation and stays 0 until
            // onAnimationEnd or finishProgress changes it. While it is 0, opening the location
            // picker is refused with a toast.
            if (AdsSettings.getInstance().frequency == 0) {
                String text = getString(R.string.toast_cancel);
                // A failure to show the toast is ignored, so the click still returns cleanly.
                try {
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                } catch (Exception ignore) {
                }
                return;
            }

            Intent intent = new Intent(this, LocationActivity.class);
            // The picker intent goes through the proxy manager rather than startActivity here. The
            // slide animations are then applied with overridePendingTransition.
            proxyManager.onStartIntent(intent);

            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        }
    }

    // onCreate method: basic setup for UI, intents, and listeners
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If super.onCreate throws a resource or inflation error, the exit dialog is shown and no
        // content view or field is set. onStart and onDestroy check for this case.
        try {
            super.onCreate(savedInstanceState);
        } catch (Resources.NotFoundException | InflateException e) {
            AppUtilsKt.showExitDialog(this);
            return;
        }

        setContentView(R.layout.main_drawer);

        adManager = new AdsManager(this);

        // The proxy manager is configured with the service class, this activity as listener, the
        // ads manager, and two validators (location, then network) whose second tuple element is
        // null.
        ProxyManagerImpl.ProxyConfig proxyConfig = new ProxyManagerImpl.ProxyConfig(this);
        proxyConfig.serviceClass = YoloVpnService.class;
        proxyConfig.listener = this;
        proxyConfig.adsProvider = adManager;

        proxyConfig.validators.add(new Tuple(LocationValidator.class, null));
        proxyConfig.validators.add(new Tuple(NetworkValidator.class, null));
        if (proxyConfig.serviceClass == null) {
            throw new IllegalStateException("mServiceCls cannot be null");
        }
        this.proxyManager = new ProxyManagerImpl(proxyConfig);

        adManager.loadAds();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fast.secure.free.base.BCF11C78");
        filter.addAction("com.fast.secure.free.base.79690DE1");
        // Registered with the local broadcast manager only and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, filter);

        // Toolbar, Drawer, and Navigation setup
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        NavigationView navigationView = findViewById(R.id.navView);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.nav_app_bar_open_drawer_description, R.string.nav_app_bar_navigate_up_description);

        drawerLayout.addDrawerListener(toggle);
        // syncState aligns the toolbar's drawer indicator with the drawer's current open or closed
        // state.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colors.
        navigationView.setItemIconTintList(null);

        // UI component initialization for buttons and layouts
        statusText = findViewById(R.id.textStatus);

        connectLayout = findViewById(R.id.buttonConnect);
        connectLayout.setOnClickListener(this);

        RelativeLayout autoSelectLayout = findViewById(R.id.autoSelectLayout);
        autoSelectLayout.setOnClickListener(this);

        countryFlag = findViewById(R.id.imageCountry);
        countryNameText = findViewById(R.id.textCountry);

        findViewById(R.id.button).setOnClickListener(this);
        dimLayer = findViewById(R.id.mainDim);

        // Animation components setup
        this.progressController = new ProgressAnimator(findViewById(R.id.progressBar));
        progressController.listener = this;
        this.buttonAnimator = new LottieController(findViewById(R.id.lottie));

        // Must run after countryFlag and countryNameText are assigned above, because it writes to
        // both.
        updateSelectedLocation();

        // Posted so that it runs after layout, when the logo's parent has a measured width. The
        // logo height becomes half that width, so a width of 600 px gives a height of 300 px.
        findViewById(R.id.navView).post(() -> {
            final View logo = findViewById(R.id.navView).findViewById(R.id.navLogo);
            if (logo == null) return;
            final ViewGroup.LayoutParams lp = logo.getLayoutParams();
            if (lp == null) return;
            lp.height = ((View) logo.getParent()).getMeasuredWidth() / 2;
            logo.setLayoutParams(lp);
        });

        // Rating prompt: record install date and launch count
        RateManager rateManager = RateManager.getInstance(getApplicationContext());
        // This count is the one onComplete compares for exact equality before it shows the rating
        // dialog.
        rateManager.connectTimes = 2;
        long installDate = rateManager.context.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                .getLong("android_rate_install_date", 0L);
        // The install date is written only when none is stored yet, so later launches keep the
        // first value.
        if (installDate == 0L) {
            SharedPreferences.Editor installEditor = rateManager.context
                    .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
            installEditor.putLong("android_rate_install_date", new Date().getTime());
            installEditor.apply();
        }
        Context rateContext = rateManager.context;
        // Increments on every onCreate, including recreation of the activity.
        int launchTimes = rateContext.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                .getInt("android_rate_launch_times", 0) + 1;
        SharedPreferences.Editor launchEditor = rateContext
                .getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit();
        launchEditor.putInt("android_rate_launch_times", launchTimes);
        launchEditor.apply();

        // Restore UI state
        switch (ProxyState.getInstance().getCurrentState()) {
            case 0:
                progressController.progressBar.setProgress(0);
                progressController.progressBar.setVisibility(View.VISIBLE);
                progressController.animatorSet.cancel();
                progressController.animatorSet.start();
                break;
            case 1:
                resetConnectButton();
                break;
        }

        // Starts as true, so the auto-connect below runs only when the update popup was considered
        // and not shown.
        boolean popupShown = true;
        if (AdsSettings.getInstance().enabled) {
            // Shows the popup when the latest version code is above 20 and the stored timestamp is
            // not from today. The timestamp is saved right away, so the popup appears at most once
            // per calendar day.
            boolean showDialog = AppConfig.getLatestVersionCode() > 20
                    && !DateUtils.isToday(((KVHelper) KVHelper.get()).preferences.getLong("6688815B", 0L));
            if (showDialog) {
                final long time = System.currentTimeMillis();
                ((KVHelper) KVHelper.get()).preferences.edit().putLong("6688815B", time).apply();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.yoo_update_popup, null);
                builder.setView(dialogView);
                builder.setCancelable(false);

                // Turns literal backslash-n sequences from the config into real line breaks. An
                // empty message falls back to the built-in two-line note.
                String versionNote = AppConfig.getUpdateMessage().replace("\\n", "\n");

                if (TextUtils.isEmpty(versionNote)) {
                    versionNote = "1. Get the latest features!\n2. Bug fixes!";
                }

                TextView tvTitle = dialogView.findViewById(R.id.tv_title);
                tvTitle.setText(getString(R.string.yoo_new_version) + " "  + getApplicationInfo().loadLabel(getPackageManager()));
                TextView tvMessage = dialogView.findViewById(R.id.tv_message);
                tvMessage.setText(versionNote);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

                View shareButton = dialogView.findViewById(R.id.btn_share);
                // The dialog is non-cancelable, so these two buttons are the way to close it. Both
                // listeners receive the dialog they act on.
                shareButton.setOnClickListener(new ShareClickListener(this, alertDialog));

                View okButton = dialogView.findViewById(R.id.btn_ok);
                okButton.setOnClickListener(new DismissClickListener(alertDialog));
            } else {
                popupShown = false;
            }
            // Auto-connect needs the popup not shown and the connect_when_start_app preference on.
            // Posting toggle to connectLayout runs it after the current UI work.
            boolean connect = !popupShown
                    && AppPreferences.Holder.INSTANCE.getPreferences().getBoolean("connect_when_start_app", false);
            if (connect) {
                connectLayout.post(proxyManager::toggle);
            }
        }
        // Cleared after the check, so the popup and auto-connect block does not run again until
        // something sets enabled back to true.
        AdsSettings.getInstance().enabled = false;

        // Inapp
        YoloApplication yoloApplication = (YoloApplication) getApplication();
        billingLifecycle = BillingClientLifecycle.getInstance(yoloApplication);
        purchaseViewModel = ((YoloApplication) getApplication()).getSubscriptionMerger();

        getLifecycle().addObserver(billingLifecycle);
        // vipState follows this activity's lifecycle, so updates reach the menu only while it is
        // active. The two observeForever registrations below must be removed by hand in onDestroy.
        billingLifecycle.vipState.observe(this, this::updateIapMenuItem);

        billingLifecycle.purchaseEvent.observeForever(purchasesObserver);

        purchaseViewModel.subscriptions.observeForever(subscriptionObserver);
    }

    // Cleanup on destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);

        // Unset when onCreate returned early.
        if (billingLifecycle != null) {
            // Pairs with the observeForever calls in onCreate. The null check skips removal when
            // onCreate returned early and nothing was added.
            billingLifecycle.purchaseEvent.removeObserver(purchasesObserver);
            purchaseViewModel.subscriptions.removeObserver(subscriptionObserver);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.filterActivity) {
            Intent intent = new Intent(this, ProxyFilterActivity.class);
            startActivity(intent);
        } else if (id == R.id.sendFeedback) {
            String[] emails = {"feedback@support.example"};
            // The value from AppConfig.getStringFour is included in the mail body as the User Id.
            String userId = AppConfig.getStringFour();
            String subject = getResources().getString(R.string.common_feed_back_title);

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // A model that starts with the manufacturer name is used alone. Example: maker "abc"
            // with model "abc 5" gives capitalize("abc 5"), while model "Z9" gives
            // capitalize("abc") + " Z9".
            String deviceName = model.startsWith(manufacturer)
                    ? LocaleUtils.capitalize(model)
                    : LocaleUtils.capitalize(manufacturer) + " " + model;

            // Current network type: WiFi, 2G-5G or Mobile
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            String networkType;
            // Derives the network label. It is empty with no connectivity service, no available
            // network or a SecurityException, and WiFi when the active transport is WiFi.
            // Otherwise it comes from the telephony type, and any other exception gives "Mobile".
            if (connectivityManager != null) {
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                        networkType = "";
                    } else {
                        boolean isWifi = false;
                        // From API 23 the WiFi check uses the active Network's capabilities. Older
                        // versions use the legacy NetworkInfo type.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Network activeNetwork = connectivityManager.getActiveNetwork();
                            if (activeNetwork != null) {
                                try {
                                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                                    if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                        isWifi = true;
                                    }
                                } catch (SecurityException ignore) {
                                }
                            }
                        } else {
                            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                            if (networkInfo != null && networkInfo.isConnected()
                                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                isWifi = true;
                            }
                        }
                        if (isWifi) {
                            networkType = "WiFi";
                        } else {
                            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            int mobileType;
                            if (telephonyManager != null) {
                                mobileType = telephonyManager.getNetworkType();
                            } else {
                                // Without a telephony service the type is -1, which matches no
                                // case and falls to "Mobile".
                                mobileType = -1;
                            }
                            // NR is checked before the switch, and any type not listed there, LTE
                            // included only as "4G", becomes "Mobile".
                            if (mobileType == TelephonyManager.NETWORK_TYPE_NR) {
                                networkType = "5G";
                            } else {
                                switch (mobileType) {
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    case TelephonyManager.NETWORK_TYPE_IDEN:
                                        networkType = "2G";
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                        networkType = "3G";
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                        networkType = "4G";
                                        break;
                                    default:
                                        networkType = "Mobile";
                                        break;
                                }
                            }
                        }
                    }
                } catch (SecurityException e) {
                    // A SecurityException here, such as from getNetworkType without phone-state
                    // permission on newer APIs, leaves the label empty instead of guessing.
                    networkType = "";
                } catch (Exception e) {
                    networkType = "Mobile";
                }
            } else {
                networkType = "";
            }

            // Stays empty if the telephony service is missing or the lookup throws.
            String operatorName = "";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    operatorName = telephonyManager.getNetworkOperatorName();
                }
            } catch (Exception ignore) {
            }

            // Four line breaks separate the localized feedback text from the device details
            // appended below it.
            String text = getResources().getString(R.string.common_feed_back_text)
                + "\n\n\n\nCountry: " + LocaleUtils.getLocale(this).getCountry()
                + "\nSystem Language: " + LocaleUtils.getLocale(this).getLanguage()
                + "\nApp Name: " + getString(R.string.app_name)
                + "\nApp Version: " + LocaleUtils.getAppVersion(getApplicationContext())
                + "\nUser Id: " + userId
                + "\nModel: " + deviceName
                + "\nNetwork: " + networkType
                + "\nOperator Name: " + operatorName
                + "\nAndroid SDK: " + android.os.Build.VERSION.SDK_INT + " (" + android.os.Build.VERSION.RELEASE + ")";
            LocaleUtils.sendEmail(this, emails, subject, text);

        } else if (id == R.id.shareApp) {
            Intent intent = new Intent(this, YoloShareActivity.class);
            startActivity(intent);
        } else if (id == R.id.settings) {
            Intent intent = new Intent(this, YoloSettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.iapGeneral) {
            Intent intent = new Intent(this, IapGeneralActivity.class);
            startActivity(intent);
        } else if (id == R.id.restorePurchase) {

            // The restore result is handled one second after the query answers, on the main
            // thread. The handler dismisses the loading dialog, then forwards a non-empty OK
            // result to onPurchasesUpdated with a success toast, shows a no-purchase toast for an
            // empty OK result, and shows an error toast for any other response code.
            PurchasesResponseListener restoreListener = (billingResult, purchases) -> mainHandler.postDelayed(() -> {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception ignore) {
                    }
                    loadingDialog = null;
                }
                String text = null;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (purchases.isEmpty()) {
                        text = getString(R.string.inapp_purchase_code_no_success);
                    } else {
                        billingLifecycle.onPurchasesUpdated(billingResult, purchases);
                        text = getString(R.string.inapp_purchase_code_success);
                    }
                } else {
                    text = getString(R.string.inapp_purchase_query_error);
                }
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

            }, TimeUnit.SECONDS.toMillis(1L));
            billingLifecycle.billingClient.isReady();
            // Queries the "subs" purchase type only.
            billingLifecycle.billingClient.queryPurchasesAsync("subs", restoreListener);

            // The loading dialog is shown after the query starts and is reused if it exists but is
            // hidden. It is skipped when the activity is finishing.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                if (!isFinishing()) {
                    if (loadingDialog == null) {
                        loadingDialog = new AlertDialog.Builder(this)
                                .setCancelable(false)
                                .setView(R.layout.layout_progress_dialog)
                                .create();
                    }
                    try {
                        loadingDialog.show();
                    } catch (Exception ignore) {
                    }
                }
            }
            // Returning here leaves the drawer open during a restore, unlike the other items.
            return true;
        }

        // Every other item closes the drawer after starting its action.
        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    // Update UI when activity starts
    @Override
    public void onStart() {
        super.onStart();
        // Re-reads activation on each start and applies the same title rule as updateIapMenuItem,
        // without waiting for vipState.
        boolean vipState = AppUtilsKt.isActivated();
        NavigationView navigationView = findViewById(R.id.navView);
        // No content view when onCreate returned early.
        if (navigationView == null) return;
        Menu menu = navigationView.getMenu();
        MenuItem iapMenuItem = menu.findItem(R.id.iapGeneral);
        if (iapMenuItem != null) {
            iapMenuItem.setVisible(true);
            String title = getString(R.string.all_yolo_pro_version);
            if (vipState) {
                title = getString(R.string.all_yolo_ad_free_pro);
            }
            iapMenuItem.setTitle(Html.fromHtml("<font color='#F7B500'><b>" + title + "</b></font>"));
        }
    }

    // Update the selected country display
    @Override
    public void updateSelectedLocation() {
        // Reads the selected country and its display name from KVHelper preferences. The
        // "default_country" sentinel skips the flag lookup, and a lookup result of 0 falls back to
        // the US flag.
        String country = ((KVHelper) KVHelper.get()).preferences.getString("5BEB1DD2", "default_country");
        String displayName = ((KVHelper) KVHelper.get()).preferences.getString("3EF45B45", "Auto Select");
        int flag = 0;
        if (!"default_country".equals(country)) {
            flag = FlagHelper.getFlagResource(this, country);
        }
        if (flag == 0) {
            flag = R.drawable.flag_us;
        }
        countryFlag.setImageResource(flag);
        countryNameText.setText(displayName);

    }

    // Start animation for connecting state
    @Override
    public void onConnecting() {
        // INVISIBLE keeps the button's layout space while it is hidden. The Lottie animation loops
        // without end between 0.14 and 0.735 until onFinished or resetConnectButton stops it.
        connectLayout.setVisibility(View.INVISIBLE);
        statusText.setText(getString(R.string.in_progress));
        statusText.setTextColor(getResources().getColor(R.color.statusTextInProgress));
        buttonAnimator.animation.setRepeatCount(LottieDrawable.INFINITE);
        buttonAnimator.animation.setMinAndMaxProgress(0.14f, 0.735f);
        buttonAnimator.animation.playAnimation();
    }

    // Update the UI when connection finishes
    @Override
    public void onFinished(boolean hasConnected) {
        // A true hasConnected gives the negative color, the disconnect text and the negative
        // background. False gives the positive color, the reconnect text and the positive
        // background.
        statusText.setTextColor(getResources().getColor(hasConnected ? R.color.statusTextNegative : R.color.statusTextPositive));
        statusText.setText(hasConnected ? R.string.disconnect : R.string.reconnect);
        connectLayout.setVisibility(View.VISIBLE);
        connectLayout.setBackgroundResource(
                hasConnected ? R.drawable.yoo_connect_button_negative
                        : R.drawable.yoo_connect_button_positive);
        // The full range is restored first so the frame set next (0.9 or 0) is not held to the
        // 0.14 to 0.735 loop range from onConnecting.
        buttonAnimator.animation.setMinAndMaxProgress(0.0f, 1.0f);
        buttonAnimator.animation.setProgress(hasConnected ? 0.9f : 0f);
        buttonAnimator.animation.pauseAnimation();
    }

    // The progress animation has started; the connecting state is shown by onConnecting
    @Override
    public void onProgressStart() {
    }

    // Restart the progress animation when the state is reset
    @Override
    public void onCancel() {
        // Acts only when frequency is not already 0, so repeated cancels restart the progress
        // animation once. Setting 0 also blocks the location picker in onClick.
        int frequency = AdsSettings.getInstance().frequency;
        if (frequency != 0) {
            AdsSettings.getInstance().frequency = 0;
            runOnUiThread(() -> {
                progressController.progressBar.setProgress(0);
                progressController.progressBar.setVisibility(View.VISIBLE);
                progressController.animatorSet.cancel();
                progressController.animatorSet.start();
            });
        }
    }

    // Set connection behavior based on state
    @Override
    public void finishProgress(int state) {
        // Only state 3 counts as connected. frequency becomes 2 when connected and 3 otherwise,
        // and both values unblock the location picker.
        boolean hasConnected = state == 3;
        AdsSettings.getInstance().frequency = hasConnected ? 2 : 3;
        runOnUiThread(() -> {
            progressController.progressBar.setProgress(0);
            progressController.progressBar.setVisibility(View.GONE);
            progressController.animatorSet.cancel();
            // listener is this activity (set in onCreate), so this call lands in onFinished after
            // the bar is hidden.
            progressController.listener.onFinished(hasConnected);
        });
    }
}
