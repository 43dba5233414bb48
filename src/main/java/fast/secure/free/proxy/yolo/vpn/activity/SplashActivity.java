/*
 * Runs the launch screen: the two title lines animate in, and after 2000 ms they are swapped for a
 * per-letter animation of the app name. Meanwhile it reads the ad settings, may load an
 * interstitial, and then moves on to MainActivity. The only way on is goToMainActivity, reached
 * from a 6000 ms timeout, a disabled or failed ad load, an error while showing the ad, or a resume
 * after a pause. State shared by the lifecycle methods, the timer and the ad callback is held in
 * fields: interstitialAd, paused, handler and timeoutRunnable. initWindow and initView both stop
 * early when this instance is a duplicate launcher entry.
 */
package fast.secure.free.proxy.yolo.vpn.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import fast.secure.free.proxy.yolo.vpn.R;

import app.locale.LocaleUtils;
import ads.interstitial.AdConfig;
import ads.interstitial.model.AdPlacement;

import app.util.AppUtilsKt;

import app.ui.util.SplashAdCallback;
import app.ads.AdsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends YoloBaseActivity {
    /**
     * Set only in onAdLoaded. The timeout and onResume test it for null to tell whether an ad has
     * arrived.
     */
    public InterstitialAd interstitialAd;
    public TextView titleText;
    public TextView subtitleText;
    public final AnimatorSet textAnimatorSet = new AnimatorSet();
    public final AnimatorSet letterAnimatorSet = new AnimatorSet();

    /**
     * Set true in onPause and not cleared in this class. While true, onAdLoaded does not show the
     * ad, and onResume goes on to MainActivity when no ad is pending.
     */
    public boolean paused = false;
    /**
     * Read by onResume so that an ad already on screen is not shown a second time; this class
     * itself never assigns it.
     */
    public boolean adShown = false;
    /**
     * Built in initView before any ad load; loadInterstitialAd reads it without a null check.
     */
    public AdPlacement adConfig;
    public Handler handler;
    public Runnable timeoutRunnable;

    /**
     * Static route to goToMainActivity, used by onAdFailedToLoad.
     */
    public static void openMainActivity(SplashActivity activity) {
        activity.goToMainActivity();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void initView() {
        // A duplicate that has finished skips all setup, so no animations, timer or ad request are
        // started for it.
        if (finishIfLauncherDuplicate()) return;

        titleText = findViewById(R.id.tv_title1);
        subtitleText = findViewById(R.id.tv_title2);

        // The title shows its first 13 characters in white and hides the rest, while the subtitle
        // does the reverse; for a 20-character title, indexes 0 to 12 show and 13 to 19 are
        // transparent. Both texts need at least 13 characters, or setSpan throws an
        // IndexOutOfBoundsException.
        SpannableStringBuilder titleBuilder =
                new SpannableStringBuilder(titleText.getText().toString());
        ForegroundColorSpan whiteSpan1 = new ForegroundColorSpan(Color.WHITE);
        ForegroundColorSpan transparentSpan1 = new ForegroundColorSpan(Color.TRANSPARENT);
        titleBuilder.setSpan(whiteSpan1, 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleBuilder.setSpan(
                transparentSpan1, 13, titleText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setText(titleBuilder);

        SpannableStringBuilder subtitleBuilder =
                new SpannableStringBuilder(subtitleText.getText().toString());
        ForegroundColorSpan whiteSpan2 = new ForegroundColorSpan(Color.WHITE);
        ForegroundColorSpan transparentSpan2 = new ForegroundColorSpan(Color.TRANSPARENT);
        subtitleBuilder.setSpan(transparentSpan2, 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleBuilder.setSpan(
                whiteSpan2, 13, subtitleText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleText.setText(subtitleBuilder);

        findViewById(R.id.splash_alert).setVisibility(View.GONE);

        TextView versionTextView = findViewById(R.id.splash_version);
        String version = "v1.2.2";
        versionTextView.setText(version);

        // A SecurityException from the ads SDK is swallowed so that the splash flow goes on
        // without it.
        try {
            MobileAds.initialize(this);
        } catch (SecurityException ex) {
            // Ignored at the moment
        }

        // Adds one TextView per character of the app name to word_display, so a 7-letter name
        // gives 7 children. Alpha 0 keeps each letter hidden until the delayed letter animation
        // fades it in.
        String appName = getString(R.string.app_name);
        for (int i = 0; i < appName.length(); i++) {
            char character = appName.charAt(i);
            TextView letterTextView = new TextView(this);

            // Set the layout parameters for the TextView
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            letterTextView.setLayoutParams(layoutParams);

            // Set the text for the TextView (single letter)
            letterTextView.setText(String.valueOf(character));

            // Set other properties of the TextView (e.g., text size, color, etc.)
            letterTextView.setTextColor(Color.WHITE);
            letterTextView.setTextSize(
                    android.util.TypedValue.COMPLEX_UNIT_PX,
                    this.getResources().getDimension(R.dimen.text_size_xlarge));
            letterTextView.setAlpha(0f);
            LinearLayout linearLayout = findViewById(R.id.word_display);
            linearLayout.addView(letterTextView);
        }

        // animate titles
        AnimatorSet phase1 = new AnimatorSet();

        // Animating alpha from 0 to 0 keeps the subtitle hidden for the 500 ms in which the title
        // grows vertically from nothing.
        ObjectAnimator fade2 = ObjectAnimator.ofFloat(subtitleText, "alpha", 0f, 0f);
        ObjectAnimator grow1 = ObjectAnimator.ofFloat(titleText, "scaleY", 0f, 1f);
        phase1.setDuration(500);
        phase1.playTogether(fade2, grow1);

        AnimatorSet phase2 = new AnimatorSet();

        // The second 500 ms phase slides the subtitle in from 200 px to the left while it fades
        // in.
        ObjectAnimator slide2 = ObjectAnimator.ofFloat(subtitleText, "translationX", -200f, 0f);
        ObjectAnimator fadeIn2 = ObjectAnimator.ofFloat(subtitleText, "alpha", 0f, 1f);
        phase2.setDuration(500);
        phase2.playTogether(slide2, fadeIn2);

        // The two phases run one after the other, 1000 ms in all, which ends before the 2000 ms
        // swap below.
        textAnimatorSet.playSequentially(phase1, phase2);
        textAnimatorSet.start();

        LinearLayout wordDisplayLayout = findViewById(R.id.word_display);
        // After 2000 ms both title lines are removed from the layout and word_display appears.
        // Every letter gets its own 500 ms set, and all the sets start together.
        wordDisplayLayout.postDelayed(
                () -> {
                    titleText.setVisibility(View.GONE);
                    subtitleText.setVisibility(View.GONE);
                    wordDisplayLayout.setVisibility(View.VISIBLE);

                    List<Animator> animators = new ArrayList<>();
                    LinearLayout wordDisplay1 = findViewById(R.id.word_display);
                    for (int i = 0; i < wordDisplay1.getChildCount(); i++) {
                        View letter = wordDisplay1.getChildAt(i);

                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(letter, "scaleX", 0.5f, 1.f);
                        scaleX.setDuration(500);

                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(letter, "scaleY", 0.5f, 1.f);
                        scaleY.setDuration(500);

                        ObjectAnimator alpha = ObjectAnimator.ofFloat(letter, "alpha", 0f, 1f);
                        alpha.setDuration(500);

                        // Each letter starts at a random offset from LocaleUtils.randomInt(-200,
                        // 200) on each axis, so the letters converge from scattered points,
                        // growing from half size and fading in.
                        float startX = LocaleUtils.randomInt(-200, 200);
                        float startY = LocaleUtils.randomInt(-200, 200);

                        ObjectAnimator slideX = ObjectAnimator.ofFloat(letter, "translationX", startX, 0f);
                        slideX.setDuration(500);

                        ObjectAnimator slideY = ObjectAnimator.ofFloat(letter, "translationY", startY, 0f);
                        slideY.setDuration(500);

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(scaleX, scaleY, alpha, slideX, slideY);
                        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
                        animatorSet.setDuration(500);

                        animators.add(animatorSet);
                    }
                    letterAnimatorSet.playTogether(animators);
                    // Start the animation
                    letterAnimatorSet.start();
                },
                2000);

        // Ad configuration
        Context context = getApplicationContext();
        AdsManager.getConfigFileName();
        // Fills AdConfig.cache from the named config. When the s1 entry is still empty, the
        // bundled asset copy of the same file is loaded instead.
        AdConfig.loadConfig(context, "release.ads.json");
        AdPlacement config = new AdPlacement();

        if (TextUtils.isEmpty((String) AdConfig.cache.get("s1"))) {
            AdConfig.loadAssetConfig(context, "release.ads.json");
        }

        // Cache keys map as follows: s1 is the normal placement id, s3 the id for fresh installs,
        // and s2 the enabled flag.
        config.placementId = (String) AdConfig.cache.get("s1");
        config.freshPlacementId = (String) AdConfig.cache.get("s3");
        config.enabled = (Boolean) AdConfig.cache.get("s2");

        this.adConfig = config;

        // Bound to the main looper, so the timeout runs on the UI thread and may start an
        // activity.
        handler = new Handler(getMainLooper());
        // Navigates only when no ad has loaded; once onAdLoaded has stored an ad, the ad callbacks
        // and onResume decide when to move on.
        timeoutRunnable =
                () -> {
                    if (interstitialAd == null) {
                        goToMainActivity();
                    }
                };

        try {
            // Waiting for the ad is capped at 6000 ms; onAdLoaded and goToMainActivity cancel this
            // timer.
            handler.postDelayed(timeoutRunnable, 6000);
            // The ad is requested only while AppUtilsKt.isUnderLimit reports true for this key;
            // otherwise the user goes straight on. Any exception in this block also goes straight
            // on.
            if (AppUtilsKt.isUnderLimit("splash_ads_data_6_21")) {
                loadInterstitialAd();
            } else {
                goToMainActivity();
            }
        } catch (Exception e) {
            goToMainActivity();
        }
    }

    @Override
    public void initWindow() {
        // The same duplicate check as initView, so a duplicate does not change window flags or
        // call loadAd.
        if (finishIfLauncherDuplicate()) return;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fast.secure.free.base.2CA06AA2");

        AppUtilsKt.loadAd(getApplicationContext(), AppUtilsKt.isFlagSet());
        // requestWindowFeature must come before the content view is set, which is why the title
        // bar and fullscreen are set up here rather than in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide the title bar
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN); // Set fullscreen
    }

    /**
     * The single callback instance passed to every InterstitialAd.load call.
     */
    public InterstitialAdLoadCallback adLoadCallback =
            new AdLoadHandler();

    /** The splash ad's load callback; SplashAdCallback reaches the activity through it. */
    public class AdLoadHandler extends InterstitialAdLoadCallback {
                public SplashActivity getActivity() {
                    return SplashActivity.this;
                }

                /**
                 * Stores the ad and cancels the timeout, so the timer can no longer navigate while
                 * the ad is pending.
                 */
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    interstitialAd = ad;

                    if (handler != null) {
                        handler.removeCallbacks(timeoutRunnable);

                        // Starts false and is shared with SplashAdCallback, which also receives
                        // this handler as its link back to the activity.
                        final AtomicBoolean goNext = new AtomicBoolean(false);

                        interstitialAd.setFullScreenContentCallback(new SplashAdCallback(this, goNext));

                        // While paused, the ad is kept but not shown; onResume shows it later if
                        // the limit check still passes. A failure while showing goes on to
                        // MainActivity.
                        if (!paused) {
                            if (interstitialAd != null) {
                                try {
                                    interstitialAd.show(SplashActivity.this);
                                } catch (Exception ex) {
                                    goToMainActivity();
                                }
                            } else {
                                goToMainActivity();
                            }
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    // Any load failure goes on at once; goToMainActivity also cancels the pending
                    // timeout.
                    openMainActivity(SplashActivity.this);
                }
    }

    /**
     * If ads are disabled, goes on at once. If the placement id is empty, it returns without
     * loading, so only the 6000 ms timeout moves on. On a fresh install, a non-empty fresh
     * placement id replaces the normal one.
     */
    public final void loadInterstitialAd() {
        if (!adConfig.enabled) {
            goToMainActivity();
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        String adId = adConfig.placementId;
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        if (LocaleUtils.isFreshInstall(getApplicationContext())) {
            String placementIdFresh = adConfig.freshPlacementId;
            if (!TextUtils.isEmpty(placementIdFresh)) {
                adId = placementIdFresh;
            }
        }
        try {
            InterstitialAd.load(this, adId, adRequest, adLoadCallback);
        } catch (SecurityException ex) {
            // Ignored at the moment
        }
    }

    /**
     * Finishes this activity when it was started from the launcher while it is not the task root.
     *
     * @return true, if no need to continue with the above initialization code.
     */
    public final boolean finishIfLauncherDuplicate() {
        boolean finishing = false;
        // Only a non-root instance whose intent is MAIN with the LAUNCHER category finishes. A
        // null intent or any other intent lets initialization continue.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finishing = true;
                    this.finish();
                }
            }
        }
        return finishing;
    }

    /**
     * Removes the timeout before starting MainActivity, so a later timer tick cannot launch
     * MainActivity a second time after an ad-driven navigation.
     */
    public final void goToMainActivity() {
        if (handler != null) handler.removeCallbacks(timeoutRunnable);
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    /**
     * After finishing, the custom exit transition is applied only when this activity is the task
     * root; otherwise the default transition is kept.
     */
    @Override
    public void finish() {
        super.finish();
        // Custom exit transition when the splash screen is the task root
        if (isTaskRoot()) {
            overridePendingTransition(2130772005, 2130772006);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored on the splash screen
    }

    /**
     * The flag is set before the superclass call, so the ad callback sees the pause as soon as it
     * starts.
     */
    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onResume() {
        // Shows a loaded ad that has not been shown yet, which covers an ad that arrived while the
        // activity was paused. Otherwise, a resume that follows a pause goes straight on to
        // MainActivity with no transition animation.
        super.onResume();
        if (interstitialAd != null
                && AppUtilsKt.isUnderLimit("splash_ads_data_6_21")
                && !adShown) {
            interstitialAd.show(this);
        } else if (paused) {
            goToMainActivity();
            overridePendingTransition(0, 0);
        }
    }
}
