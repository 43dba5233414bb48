/*
 * Base of each location tab: it keeps a server list and a refresh listener, and applies both to
 * the inflated fragment_location view. Values given before the view exists are stored and picked
 * up in onViewCreated, and values given later go straight to the view, so callers may set the list
 * and the listener before or after the view is created. Subclasses decide the title and the
 * adapter.
 */
package fast.secure.free.proxy.yolo.vpn.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.server.model.ServerInfo;

import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.adapter.LocationAdapter;

import java.util.List;

/**
 * One tab of the location screen: a list of servers and a button that refreshes the lists.
 */
public abstract class LocationFragment extends Fragment {

    public RecyclerView recyclerView;
    public List<ServerInfo> locations;
    public View.OnClickListener refreshListener;

    public LocationFragment(List<ServerInfo> locations) {
        // Fragment's layout constructor makes the base onCreateView inflate this layout, so no
        // onCreateView override is needed.
        super(R.layout.fragment_location);
        this.locations = locations;
    }

    /** The tab title. */
    @StringRes
    public abstract int getTitleResId();

    /** The list's adapter over the given servers. */
    public abstract LocationAdapter createAdapter(List<ServerInfo> locations);

    public void setRefreshListener(View.OnClickListener listener) {
        refreshListener = listener;
        if (getView() != null) getView().findViewById(R.id.refresh_button).setOnClickListener(listener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(createAdapter(locations));
        view.findViewById(R.id.refresh_button).setOnClickListener(refreshListener);
    }

    /** Shows a new server list. */
    public void updateLocations(List<ServerInfo> locations) {
        this.locations = locations;
        // Each update replaces the old adapter with a new one instead of changing it in place.
        if (recyclerView != null) recyclerView.setAdapter(createAdapter(locations));
    }
}
