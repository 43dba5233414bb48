/*
 * Runs LocationActivity and ProtocolActivity against the local ConfigServer. Before each test,
 * KVHelper is reset onto a test preferences file; after each test, the server is stopped. The
 * helpers select a ViewPager page or click a RecyclerView row, idling the main looper first so the
 * views exist. The tests cover refreshing the server lists, the request path chosen by network
 * type, storing a free pick versus sending a VIP pick to the purchase screen, and the protocol
 * screen opened from the menu.
 */
package fast.secure.free.proxy.yolo.vpn.activity;

import static app.server.config.ConfigFetcherTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.KVHelper;
import app.prefs.settings.AccountConfig;
import app.server.replacement.ConfigServer;

import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.activity.iap.IapGeneralActivity;
import fast.secure.free.proxy.yolo.vpn.adapter.ServerFragmentAdapter;
import fast.secure.free.proxy.yolo.vpn.utils.ProxyHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The location screen and its menu's protocol screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        KVHelper.instance = null;
        KVHelper.init(prefs = context.getSharedPreferences("test", 0));
        ConfigServer.start();
        // Both addresses point at the local server, so a refresh reaches it whichever URL is
        // tried.
        ProxyHelper.primaryUrl = ProxyHelper.fallbackUrl = ConfigServer.getUrl();
    }

    @After
    public void tearDown() {
        ConfigServer.stop();
    }

    private static RecyclerView page(LocationActivity activity, int position) {
        // Switching without a smooth scroll and then idling lets the adapter create the page's
        // fragment and its recyclerView before they are read.
        activity.viewPager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((ServerFragmentAdapter) activity.viewPager.getAdapter()).fragments.get(position).recyclerView;
    }

    private static void click(RecyclerView list, int position) {
        // Scrolling and idling first lays out the row; findViewHolderForAdapterPosition returns
        // null for a row that has no view.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void refreshLoadsTheListsFromTheConfigServer() throws Exception {
        LocationActivity activity = Robolectric.setupActivity(LocationActivity.class);
        // Before any refresh, the free page lists one entry.
        assertEquals(1, page(activity, 0).getAdapter().getItemCount());

        activity.freeFragment.getView().findViewById(R.id.refresh_button).performClick();
        // A refresh is over once refreshLayout stops refreshing, and await waits for that
        // condition.
        await(() -> !activity.refreshLayout.isRefreshing());
        // The server's answer replaces both lists: five rows on the free page and ten VIP
        // locations.
        assertEquals(5, activity.freeFragment.recyclerView.getAdapter().getItemCount());
        assertEquals(10, activity.vipFragment.locations.size());

        // With the server stopped, the same refresh fails and ends with the update-failed toast.
        ConfigServer.stop();
        activity.refreshServers();
        await(() -> !activity.refreshLayout.isRefreshing());
        assertEquals(context.getString(R.string.server_list_updated_failed), ShadowToast.getTextOfLatestToast());

        // A sync that throws, here on a primary address that doesn't parse, ends as a failed one
        // from the tab's button and from the pull alike.
        ProxyHelper.primaryUrl = "no address";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.freeFragment.getView().findViewById(R.id.refresh_button).performClick();
        await(() -> !activity.refreshLayout.isRefreshing());
        assertFalse(activity.refreshLayout.isRefreshing());
        activity.refreshServers();
        await(() -> !activity.refreshLayout.isRefreshing());
        assertFalse(activity.refreshLayout.isRefreshing());
    }

    @Test
    public void theNetworkChoosesTheRequest() throws Exception {
        LocationActivity activity = Robolectric.setupActivity(LocationActivity.class);
        // Without Wi-Fi the request goes to the lite path; after Wi-Fi is set active, it goes to
        // the full path.
        activity.refreshServers();
        await(() -> !activity.refreshLayout.isRefreshing());
        assertEquals("/yl/c/v5/lite", ConfigServer.getLastPath());

        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.refreshServers();
        await(() -> !activity.refreshLayout.isRefreshing());
        assertEquals("/yl/c/v5/full", ConfigServer.getLastPath());

        shadowOf(manager).setActiveNetworkInfo(null);
        activity.refreshServers();
        // The toast is checked without waiting, so with no active network refreshServers shows the
        // network error at once.
        assertEquals(context.getString(R.string.error_net_work), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFreePickIsStoredAndAVipPickNeedsActivation() {
        // A template for one server entry in the stored list format; the four placeholders are the
        // only fields that differ between entries.
        String server = "{i:'127.0.0.1',co:'%s',con:'%s',ci:'%s',sid:'%s',c:1}";
        // Saves two free entries and one VIP entry, with an empty last argument.
        AccountConfig.saveServerLists(context,
                "[" + String.format(server, "US", "United States", "us-nyc", "1") + ","
                        + String.format(server, "DE", "Germany", "de-fra", "2") + "]",
                "[" + String.format(server, "JP", "Japan", "jp-tyo", "3") + "]", "");

        LocationActivity activity = Robolectric.setupActivity(LocationActivity.class);
        // Row 2 of the free page stores Germany's name, code and city under the pick keys, then
        // closes the screen with RESULT_OK.
        click(page(activity, 0), 2);
        assertEquals("Germany", prefs.getString("3EF45B45", null));
        assertEquals("DE", prefs.getString("5BEB1DD2", null));
        assertEquals("de-fra", prefs.getString("E2926EA6", null));
        assertEquals(1, prefs.getInt("F3CA993F", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // In a fresh screen, row 1 of the VIP page opens the purchase screen instead. The screen
        // stays open and the stored free pick stays unchanged.
        LocationActivity again = Robolectric.setupActivity(LocationActivity.class);
        click(page(again, 1), 1);
        assertEquals(IapGeneralActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(again.isFinishing());
        assertEquals("de-fra", prefs.getString("E2926EA6", null));
    }

    @Test
    public void theMenuOpensTheProtocolScreenWhichStoresThePick() {
        LocationActivity activity = Robolectric.setupActivity(LocationActivity.class);
        // clickMenuItem relies on the options menu that setup already created.
        shadowOf(activity).clickMenuItem(R.id.action_protocol);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), intent.getComponent().getClassName());

        ProtocolActivity protocols = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        RecyclerView list = protocols.findViewById(R.id.protocol);
        click(list, 4);  // "3", the VIP protocol
        assertEquals(IapGeneralActivity.class.getName(), shadowOf(protocols).getNextStartedActivity().getComponent().getClassName());
        // Row 1 is a protocol that needs no purchase: its value is stored and the screen closes.
        click(list, 1);
        assertEquals("1", prefs.getString("C9136B4E", null));
        assertTrue(protocols.isFinishing());
    }
}
