/*
 * Lets the user choose which launcher apps go through the proxy and which bypass it, shown as two
 * grids with counts. On first open a background task finds launcher apps that request internet
 * access and places each in the proxied or bypassed list by the stored bypass package set. The
 * lists live in static weak references, so a later open reuses them while they have not been
 * collected. Tapping an app moves it to the other grid, updates the stored bypass set and
 * refreshes both grids and counts.
 */
package fast.secure.free.proxy.yolo.vpn.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.locale.LocaleUtils;
import app.prefs.KVHelper;

import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.adapter.AppAdapter;
import fast.secure.free.proxy.yolo.vpn.model.AppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProxyFilterActivity extends YoloBaseActivity {

    /**
     * Static and weak, so the lists carry over to a later instance only until they are garbage
     * collected; after that isNotLoaded is true and setupViews loads again.
     */
    public static WeakReference<List<AppInfo>> proxiedApps;
    public static WeakReference<List<AppInfo>> bypassedApps;

    public AppAdapter proxiedAdapter;
    public AppAdapter bypassAdapter;

    public TextView proxiedCountView;
    public TextView bypassedCountView;
    public View loadingView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_filter;
    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public void setupViews() {
        GridView bypassList = findViewById(R.id.bypass_list);
        GridView proxiedList = findViewById(R.id.proxied_list);

        proxiedCountView = findViewById(R.id.proxied_count);
        bypassedCountView = findViewById(R.id.bypassed_count);
        loadingView = findViewById(R.id.loading);

        // Returning true from consumeTouch keeps taps from reaching the grids underneath while the
        // overlay is visible.
        loadingView.setOnTouchListener(ProxyFilterActivity::consumeTouch);

        // Inflated with no parent and added beside the bypass grid as its empty view, so it shows
        // only while that grid has no items; the proxied grid has none.
        LinearLayout emptyLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.empty_data, null);
        ((ViewGroup) bypassList.getParent()).addView(emptyLayout);
        bypassList.setEmptyView(emptyLayout);

        // The task starts before the adapters exist. Its additions and progress updates reach the
        // main thread only after setupViews returns, by which time the adapters are set.
        if (isNotLoaded()) {
            // New empty lists are put in place before the task starts, because its main-thread
            // additions go into them.
            proxiedApps = new WeakReference<>(new ArrayList<>());
            bypassedApps = new WeakReference<>(new ArrayList<>());
            new LoadAppsTask().execute();
        } else {
            // Reused lists get the sorting, counts and overlay hiding that the load task would
            // otherwise do at its end.
            sortLists();
            updateCounts();
            loadingView.setVisibility(View.GONE);
        }

        bypassAdapter = new AppAdapter(bypassedApps.get());
        bypassList.setAdapter(bypassAdapter);
        proxiedAdapter = new AppAdapter(proxiedApps.get());
        proxiedList.setAdapter(proxiedAdapter);

        // Bypassed to proxied: the app goes to the front of the proxied list and its package
        // leaves the stored bypass set.
        bypassList.setOnItemClickListener((parent, view, position, id) -> {
            if (isNotLoaded()) {
                return;
            }
            AppInfo selectedApp = bypassedApps.get()
                    .get(position);
            proxiedApps.get().add(0, selectedApp);
            bypassedApps.get().remove(position);
            String packageName = selectedApp.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                Collection<String> selectedPackages = Collections.singleton(packageName);
                if (null != selectedPackages && !selectedPackages.isEmpty()) {
                    Set<String> bypassPackages = LocaleUtils.getBypassPackages();
                    // A null or empty stored set is left as it is, since there is nothing to
                    // remove.
                    if (null != bypassPackages && !bypassPackages.isEmpty()) {
                        bypassPackages.removeAll(selectedPackages);
                        ((KVHelper) KVHelper.get()).preferences.edit().putStringSet("448F7BA0", bypassPackages).apply();
                    }
                }
            }
            refreshAdapters();
        });

        // Proxied to bypassed: the app is appended to the bypassed list and its package added to
        // the stored bypass set, which may start it from empty.
        proxiedList.setOnItemClickListener((parent, view, position, id) -> {
            if (isNotLoaded()) {
                return;
            }
            AppInfo selectedApp = proxiedApps.get()
                    .get(position);
            bypassedApps.get().add(selectedApp);
            proxiedApps.get().remove(position);
            String packageName = selectedApp.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                Collection<String> selectedPackages = Collections.singleton(packageName);
                if (null != selectedPackages && !selectedPackages.isEmpty()) {
                    Set<String> bypassPackages = LocaleUtils.getBypassPackages();
                    bypassPackages.addAll(selectedPackages);
                    ((KVHelper) KVHelper.get()).preferences.edit().putStringSet("448F7BA0", bypassPackages).apply();
                }
            }
            refreshAdapters();
        });
    }

    /**
     * True when either reference is missing or its list has been collected; the click handlers,
     * updateCounts and sortLists return early in that case.
     */
    public final boolean isNotLoaded() {
        return proxiedApps == null || proxiedApps.get() == null
                || bypassedApps == null || bypassedApps.get() == null;
    }

    /**
     * Runs after each move and for every app the load task publishes, so grids and counts follow
     * each change.
     */
    public final void refreshAdapters() {
        proxiedAdapter.notifyDataSetChanged();
        bypassAdapter.notifyDataSetChanged();
        updateCounts();
    }

    public final void updateCounts() {
        if (isNotLoaded()) {
            return;
        }
        // A list of 12 apps gives "12 Apps"; the suffix is fixed text.
        String proxiedCount = proxiedApps.get().size() + " Apps";
        String bypassedCount = bypassedApps.get().size() + " Apps";

        proxiedCountView.setText(proxiedCount);
        bypassedCountView.setText(bypassedCount);
    }

    public final void sortLists() {
        if (isNotLoaded()) {
            return;
        }
        // String.compareTo is case-sensitive, so a name such as "Beta" sorts before "alpha".
        Collections.sort(proxiedApps.get(), (a1, a2) -> a1.getAppName().compareTo(a2.getAppName()));
        Collections.sort(bypassedApps.get(), (a1, a2) -> a1.getAppName().compareTo(a2.getAppName()));
        // When setupViews reuses loaded lists this runs before the adapters are created, hence the
        // null checks.
        if (proxiedAdapter != null) {
            proxiedAdapter.notifyDataSetChanged();
        }
        if (bypassAdapter != null) {
            bypassAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData() {
    }

    /**
     * Builds the lists off the main thread: each qualifying app is queued to the main thread and
     * followed by a progress publish, and onPostExecute sorts, counts and hides the overlay.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadAppsTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            Context context = ProxyFilterActivity.this.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            // Read once before the scan; every app found is placed against this same set.
            Set bypassSet = ProxyFilterActivity.this.getBypassSet(ProxyFilterActivity.this);
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            // Matches main activities in the launcher category, the apps a home screen lists.
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // There is one entry per launcher activity, so a package with several is skipped after
            // its first.
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(launcherIntent, 0);
            String currentApp = context.getPackageName();
            Set<String> listedPackages = new HashSet<>();
            for (ResolveInfo resolveInfo : resolveInfoList) {
                String appPackageName = resolveInfo.activityInfo.packageName;
                CharSequence appLabel = resolveInfo.loadLabel(packageManager);
                // Skips entries with no package or label, this app itself and packages already seen.
                if (TextUtils.isEmpty(appPackageName) || TextUtils.isEmpty(appLabel) || TextUtils.equals(appPackageName, currentApp)
                        || !listedPackages.add(appPackageName)) {
                    continue;
                }
                // Only apps that request network access are listed
                boolean isProxyApp = false;

                try {
                    PackageManager packageManager1 = context.getPackageManager();
                    int flags = PackageManager.GET_PERMISSIONS;
                    // GET_PERMISSIONS is what makes requestedPermissions filled in; without it the
                    // array would be null and no app would qualify.
                    PackageInfo packageInfo = packageManager1.getPackageInfo(appPackageName, flags);
                    String permissions[] = packageInfo.requestedPermissions;
                    // An app that requests no permissions has a null array here and is skipped.
                    if (permissions != null) {
                        for (int i = 0; i < permissions.length; i++) {
                            if (TextUtils.equals(permissions[i], "android.permission.INTERNET")) {
                                isProxyApp = true;
                                break;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }

                if (!isProxyApp) {
                    continue;
                }

                AppInfo appInfo = new AppInfo();
                appInfo.setAppName(appLabel.toString());
                // Icons are loaded on the background thread, and only for apps that qualify.
                appInfo.setIcon(resolveInfo.loadIcon(packageManager));
                appInfo.setPackageName(appPackageName);

                // With an empty bypass set every app is proxied. Otherwise membership in the set
                // decides. The lists are the adapters' own, so they change on the main thread only,
                // ahead of the progress update below.
                ProxyFilterActivity.this.runOnUiThread(() -> {
                    if (bypassSet.isEmpty()) {
                        if (proxiedApps.get() != null) {
                            proxiedApps.get()
                                    .add(appInfo);
                        }
                    } else if (bypassSet.contains(appInfo.getPackageName())) {
                        if (bypassedApps.get() != null) {
                            bypassedApps.get()
                                    .add(appInfo);
                        }
                    } else {
                        if (proxiedApps.get() != null) {
                            proxiedApps.get()
                                    .add(appInfo);
                        }
                    }
                });
                // Gives one grid and count refresh per app found.
                publishProgress();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Sorting waits until every app is in, so rows are reordered once at the end rather
            // than on each addition.
            ProxyFilterActivity.this.sortAndNotify(ProxyFilterActivity.this);
            ProxyFilterActivity.this.updateCounts();
            // Hiding the overlay is what lets taps reach the grids.
            ProxyFilterActivity.this.loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onProgressUpdate(Void[] values) {
            super.onProgressUpdate(values);
            ProxyFilterActivity.this.refreshAdapters(ProxyFilterActivity.this);
        }
    }

    /**
     * Static forwarders that take the activity explicitly; the task calls the instance methods
     * through them.
     */
    public static void sortAndNotify(ProxyFilterActivity activity) {
        activity.sortLists();
    }

    public static void refreshAdapters(ProxyFilterActivity activity) {
        activity.refreshAdapters();
    }

    public static Set getBypassSet(ProxyFilterActivity activity) {
        return LocaleUtils.getBypassPackages();
    }

    // Swallows touches on the loading overlay
    public static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
