/*
 * Free-servers page of the location pager. It hands a city list from ServerRepository to
 * LocationFragment, which holds the list and builds the list view, and it supplies the tab title
 * and a FreeLocationAdapter over that list.
 */
package fast.secure.free.proxy.yolo.vpn.fragment;

import app.server.model.ServerInfo;
import app.server.select.ServerRepository;

import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.adapter.FreeLocationAdapter;
import fast.secure.free.proxy.yolo.vpn.adapter.LocationAdapter;

import java.util.List;

/**
 * The free servers' tab.
 */
public class FreeLocationFragment extends LocationFragment {

    /** Used when the pager re-creates the page: the stored free list. */
    public FreeLocationFragment() {
        this(ServerRepository.loadCities(true));
    }

    public FreeLocationFragment(List<ServerInfo> cities) {
        super(cities);
    }

    @Override
    public int getTitleResId() {
        return R.string.tab_free;
    }

    @Override
    public LocationAdapter createAdapter(List<ServerInfo> locations) {
        // requireActivity() throws if the fragment is detached; the base class calls this only
        // from onViewCreated, or once its RecyclerView exists.
        return new FreeLocationAdapter(locations, requireActivity());
    }
}
