/*
 * Shows server locations in a tabbed pager: a free-cities page for non-VIP users ahead of an
 * all-servers page, rebuilt when the billing VIP state changes. loadData stores the billing
 * lifecycle and reads the current VIP value; setupViews must run after it, since it builds the
 * pages from that value and observes the lifecycle. A pull gesture or an in-page refresh button
 * starts a background sync, and on success both lists are reloaded from ServerRepository on the
 * main thread and pushed into the existing fragments. Dragging the pager disables pull-to-refresh.
 */
package fast.secure.free.proxy.yolo.vpn.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.async.AsyncRunner;
import app.locale.LocaleUtils;
import app.server.config.AesGcmCipher;
import app.server.config.ConfigFetcher;
import net.params.OptionParams;
import app.server.model.ServerInfo;
import app.server.select.RateLimiter;
import app.server.select.ServerRepository;
import app.util.AppUtilsKt;

import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.YoloApplication;
import fast.secure.free.proxy.yolo.vpn.adapter.ServerFragmentAdapter;
import fast.secure.free.proxy.yolo.vpn.billing.BillingClientLifecycle;
import fast.secure.free.proxy.yolo.vpn.fragment.FreeLocationFragment;
import fast.secure.free.proxy.yolo.vpn.fragment.LocationFragment;
import fast.secure.free.proxy.yolo.vpn.fragment.VipLocationFragment;
import fast.secure.free.proxy.yolo.vpn.view.YoloSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class LocationActivity extends YoloBaseActivity {

    /**
     * Set only when a non-VIP page set is built; the success handlers skip it while it is still
     * null.
     */
    public FreeLocationFragment freeFragment;
    public VipLocationFragment vipFragment;
    /**
     * Shared by the pull gesture and the in-page buttons; its refreshing flag also keeps a button
     * from starting a second sync while one runs.
     */
    public YoloSwipeRefreshLayout refreshLayout;

    public ViewPager2 viewPager;
    /**
     * Kept so setupPages can detach the previous mediator and unregister the previous page
     * callback before attaching new ones.
     */
    public TabLayoutMediator tabMediator;
    public ViewPager2.OnPageChangeCallback pageChangeCallback;

    public BillingClientLifecycle billingLifecycle;
    /**
     * VIP value the current pages were built for; the observer rebuilds only when a delivered
     * value differs from it.
     */
    public boolean isVip;

    @Override public int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override public void finish() {
        super.finish();
        overridePendingTransition(2130772001, 2130771999);
    }

    @Override public void setupViews() {
        refreshLayout = findViewById(R.id.swipe_refresh_base);
        refreshLayout.setColorSchemeResources(
                R.color.colorAccent,
                R.color.colorPrimaryDark,
                R.color.colorPrimary);
        // The pull gesture runs refreshServers, while in-page buttons use the listener built in
        // setupPages; both perform the same sync and result handling.
        refreshLayout.setOnRefreshListener(this::refreshServers);

        viewPager = findViewById(R.id.view_pager);
        setupPages(isVip);

        // LiveData also delivers its current value when observation starts; the comparison keeps
        // that delivery from rebuilding pages that already match.
        billingLifecycle.vipState.observe(this, isVip -> {
            if (this.isVip != isVip) {
                setupPages(this.isVip = isVip);
            }
        });
    }

    @Override public void loadData() {
        // Keeps the billing lifecycle in a field for setupViews to observe, then reads the VIP
        // value it holds right now; null counts as non-VIP.
        Boolean vipState = (billingLifecycle = BillingClientLifecycle
                .getInstance(((YoloApplication) getApplication())))
                .vipState
                .getValue();
        isVip = vipState != null && vipState;
    }

    /**
     * Can run repeatedly: it rebuilds the fragments and adapter for the given state and detaches
     * the old mediator and page callback first, so only one of each stays attached.
     */
    public final void setupPages(boolean isVip) {
        View.OnClickListener onRefreshListener = v -> {
            // The clicked view's id is the rate-limit key, so each button is checked separately.
            String source = String.valueOf(v.getId());
            if (RateLimiter.isRateLimited(source)) {
                return;
            }
            // A sync already in progress, started by either trigger, makes further button taps do
            // nothing.
            if (refreshLayout.isRefreshing()) {
                return;
            }
            if (LocaleUtils.isNetworkAvailable(this)) {
                refreshLayout.setRefreshing(true);
                Callable<Boolean> callable = () -> {
                    ConfigFetcher fetcher = new ConfigFetcher();
                    AesGcmCipher cipher = new AesGcmCipher();
                    OptionParams params = AppUtilsKt.buildConfig(AppUtilsKt.isFlagSet());
                    boolean result = false;
                    boolean isWifi = LocaleUtils.isWifi(this);
                    // Wi-Fi uses the full sync and other networks the lite one; in both, the
                    // version value is tried only if the attempt with the platform value returns
                    // false.
                    if (isWifi) {
                        if (fetcher.sendFullSync(this, params.platform, params, cipher)) {
                            result = true;
                        } else result = fetcher.sendFullSync(this, params.version, params, cipher);
                    } else {
                        if (fetcher.sendLiteSync(this, params.platform, params, cipher)) {
                            result = true;
                        } else result = fetcher.sendLiteSync(this, params.version, params, cipher);
                    }
                    return result;
                };
                // Runs on the main thread. A task that throws counts as a failed sync (below); if
                // it times out, this never runs and the spinner is not cleared here.
                AsyncRunner.Callback<Boolean> callback = success -> {
                    if (success) {
                        if (freeFragment != null) {
                            // The lists are read again after the sync and given to the existing
                            // fragments, so the pager and tabs are not rebuilt.
                            List<ServerInfo> free = ServerRepository.loadCities(true);
                            freeFragment.updateLocations(free);
                        }
                        List<ServerInfo> servers = ServerRepository.loadServers(true);
                        vipFragment.updateLocations(servers);
                    } else {
                        String message = getString(R.string.server_list_updated_failed);
                        // A failure to show the toast is swallowed so the spinner is still cleared
                        // below.
                        try {
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                    }
                    refreshLayout.setRefreshing(false);
                };
                // A new runner per refresh; its single thread runs the sync task and then the task
                // that posts the wait, strictly in that order.
                AsyncRunner runner = new AsyncRunner();
                Future<Boolean> future = runner.executor.submit(() -> {
                    try {
                        return callable.call();
                    } catch (Exception e) {
                        return false;
                    }
                });
                // Because it runs on the same thread after the sync task, the future is already
                // complete when the posted wait reads it.
                runner.executor.submit(() -> runner.runWithTimeout(callback, future, 30));
                // shutdown lets both queued tasks finish and then ends the thread, so each refresh
                // leaves no worker running.
                runner.executor.shutdown();
            } else {
                String message = getString(R.string.error_net_work);
                try {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                } catch (Exception ignored) {
                }
                // Clears any spinner after 1000 ms, so a pull on no network still shows a short
                // indicator before it stops.
                refreshLayout.postDelayed(() -> refreshLayout.setRefreshing(false), 1000);
            }
        };

        // The all-servers page exists in every state; the free-cities page is put in front only
        // when not VIP, so page 0 is free cities for non-VIP users and all servers for VIP.
        List<ServerInfo> servers = ServerRepository.loadServers(true);
        vipFragment = new VipLocationFragment(servers);
        vipFragment.setRefreshListener(onRefreshListener);

        List<LocationFragment> fragments = new ArrayList<>();
        if (!isVip) {
            List<ServerInfo> cities = ServerRepository.loadCities(true);
            freeFragment = new FreeLocationFragment(cities);
            freeFragment.setRefreshListener(onRefreshListener);
            fragments.add(freeFragment);
        }

        fragments.add(vipFragment);

        ServerFragmentAdapter adapter = new ServerFragmentAdapter(this, fragments);
        viewPager.setAdapter(adapter);

        if (tabMediator != null) {
            tabMediator.detach();
        }
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabMediator = new TabLayoutMediator(
                tabLayout,
                viewPager,
                (tab, position) -> tab.setText(fragments.get(position).getTitleResId()));
        tabMediator.attach();

        if (pageChangeCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override public void onPageScrollStateChanged(int state) {
                // While a refresh runs the enabled state is left alone, so a drag cannot switch
                // the control off mid-refresh.
                if (refreshLayout.isRefreshing()) return;
                // Dragging turns pull-to-refresh off so a sideways swipe is not read as a pull;
                // idle or settling turns it back on.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    if (refreshLayout.isEnabled()) refreshLayout.setEnabled(false);
                } else {
                    if (!refreshLayout.isEnabled()) refreshLayout.setEnabled(true);
                }
            }

            @Override public void onPageSelected(int position) {
                refreshLayout.setScrollableChildView(fragments.get(position).recyclerView);
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * Same sync and result handling as the in-page buttons, but with no rate-limit or
     * already-refreshing check; it is the pull gesture's handler.
     */
    public final void refreshServers() {
        if (LocaleUtils.isNetworkAvailable(this)) {
            refreshLayout.setRefreshing(true);
            Callable<Boolean> callable = () -> {
                ConfigFetcher fetcher = new ConfigFetcher();
                AesGcmCipher cipher = new AesGcmCipher();
                OptionParams params = AppUtilsKt.buildConfig(AppUtilsKt.isFlagSet());
                boolean result = false;
                boolean isWifi = LocaleUtils.isWifi(this);
                if (isWifi) {
                    if (fetcher.sendFullSync(this, params.platform, params, cipher)) {
                        result = true;
                    } else result = fetcher.sendFullSync(this, params.version, params, cipher);
                } else {
                    if (fetcher.sendLiteSync(this, params.platform, params, cipher)) {
                        result = true;
                    } else result = fetcher.sendLiteSync(this, params.version, params, cipher);
                }
                return result;
            };
            AsyncRunner.Callback<Boolean> callback = success -> {
                if (success) {
                    if (freeFragment != null) {
                        List<ServerInfo> free = ServerRepository.loadCities(true);
                        freeFragment.updateLocations(free);
                    }
                    List<ServerInfo> servers = ServerRepository.loadServers(true);
                    vipFragment.updateLocations(servers);
                } else {
                    String message = getString(R.string.server_list_updated_failed);
                    try {
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
                refreshLayout.setRefreshing(false);
            };
            AsyncRunner runner = new AsyncRunner();
            // A task that throws counts as a failed sync, so the callback still clears the spinner.
            Future<Boolean> future = runner.executor.submit(() -> {
                try {
                    return callable.call();
                } catch (Exception e) {
                    return false;
                }
            });
            if (null != callback) {
                runner.executor.submit(() -> runner.runWithTimeout(callback, future, 30));
            }
            runner.executor.shutdown();
        } else {
            String message = getString(R.string.error_net_work);
            try {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {
            }
            refreshLayout.postDelayed(() -> refreshLayout.setRefreshing(false), 1000);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_location, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens the protocol screen unless the item id is rate-limited; the click counts as
        // handled either way, so it is not passed to the base class.
        if (id == R.id.action_protocol) {
            if (!RateLimiter.isRateLimited(String.valueOf(id))) {
                startActivity(new Intent(this, ProtocolActivity.class));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
