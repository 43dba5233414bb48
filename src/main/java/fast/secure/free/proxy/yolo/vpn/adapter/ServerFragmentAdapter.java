/*
 * Backs a ViewPager2 with a caller-supplied list of LocationFragment pages. It returns the
 * existing instance at each position instead of building new fragments.
 */
package fast.secure.free.proxy.yolo.vpn.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import fast.secure.free.proxy.yolo.vpn.fragment.LocationFragment;

import java.util.List;

/**
 * ViewPager adapter for managing Fragments
 */
public class ServerFragmentAdapter extends FragmentStateAdapter {

    public final List<LocationFragment> fragments;

    public ServerFragmentAdapter(@NonNull FragmentActivity fragmentActivity, List<LocationFragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @Override
    @NonNull
    public Fragment createFragment(int position) {
        // The position is used directly as the list index, so the same fragment object is handed
        // out whenever that page is requested again.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
