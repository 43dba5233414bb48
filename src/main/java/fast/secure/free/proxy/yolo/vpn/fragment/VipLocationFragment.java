/*
 * VIP page of the location pager, built like the free page, but its list comes from
 * ServerRepository.loadServers and is shown through a VipLocationAdapter under the tab_vip title;
 * LocationFragment does the rest.
 */
package fast.secure.free.proxy.yolo.vpn.fragment;

import app.server.model.ServerInfo;
import app.server.select.ServerRepository;

import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.adapter.LocationAdapter;
import fast.secure.free.proxy.yolo.vpn.adapter.VipLocationAdapter;

import java.util.List;

/**
 * The VIP servers' tab.
 */
public class VipLocationFragment extends LocationFragment {

    /** Used when the pager re-creates the page: the stored VIP list. */
    public VipLocationFragment() {
        // A fragment that the framework restores is built through this no-argument constructor, so
        // it reloads its list here instead of receiving one.
        this(ServerRepository.loadServers(true));
    }

    public VipLocationFragment(List<ServerInfo> servers) {
        super(servers);
    }

    @Override
    public int getTitleResId() {
        return R.string.tab_vip;
    }

    @Override
    public LocationAdapter createAdapter(List<ServerInfo> locations) {
        return new VipLocationAdapter(locations, requireActivity());
    }
}
