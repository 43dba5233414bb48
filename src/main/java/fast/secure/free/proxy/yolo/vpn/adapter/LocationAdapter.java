/*
 * Base RecyclerView adapter for location lists. It holds the list, a weak reference to the host
 * activity, and the country codes that occur more than once; subclasses do the binding. Duplicates
 * are computed in the constructor, so they reflect later changes to locations only after
 * collectDuplicateCountryCodes runs again.
 */
package fast.secure.free.proxy.yolo.vpn.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fast.secure.free.proxy.yolo.vpn.R;

import app.server.model.ServerInfo;
import app.server.select.ServerRepository;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class LocationAdapter extends RecyclerView.Adapter {

    /**
     * Gets one entry per extra occurrence: US, US, US yields [US, US]. Callers only test
     * membership.
     */
    public final List<String> duplicateCountryCodes = new ArrayList<>();
    public List<ServerInfo> locations;
    /**
     * The weak reference lets the host activity be collected while the adapter still exists; get()
     * then returns null.
     */
    public final WeakReference<Activity> activityRef;

    public LocationAdapter(List<ServerInfo> locations, Activity activity) {
        this.locations = locations;
        activityRef = new WeakReference<>(activity);
        collectDuplicateCountryCodes();
    }

    public void collectDuplicateCountryCodes() {
        // A null or empty list returns before the clear, so duplicates from an earlier run are
        // kept.
        if (locations == null || locations.isEmpty()) {
            return;
        }
        duplicateCountryCodes.clear();
        Set<String> countryCodes = new HashSet<>();
        for (ServerInfo location : locations) {
            String countryCode = location.getCountryCode();
            if (countryCodes.contains(countryCode)) {
                duplicateCountryCodes.add(countryCode);
            } else {
                countryCodes.add(countryCode);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (locations != null && !locations.isEmpty()) {
            return locations.size();
        }

        return 0;
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(itemView);
    }

    /**
     * A position outside the list, such as -1 or the size, returns the second entry when there are
     * at least two, or else a server from ServerRepository.createRandomServer. A null list is not
     * handled here.
     */
    public ServerInfo getLocation(int position) {
        // Falls back to another entry when the position is out of range
        ServerInfo server;
        try {
            server = locations.get(position);
        } catch (IndexOutOfBoundsException e) {
            server =
                    (locations.size() >= 2)
                            ? locations.get(1)
                            : ServerRepository.createRandomServer();
        }
        return server;
    }

    /**
     * Looks up the five child views once per inflated row so binding does no searches.
     */
    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        public final ImageView flagView;
        public final TextView countryNameView;
        public final TextView cityNameView;
        public final ImageView selectedView;
        public final TextView subtitleView;

        public LocationViewHolder(View itemView) {
            super(itemView);
            flagView = itemView.findViewById(R.id.flag);
            countryNameView = itemView.findViewById(R.id.country_name);
            cityNameView = itemView.findViewById(R.id.city_name);
            selectedView = itemView.findViewById(R.id.mark);
            subtitleView = itemView.findViewById(R.id.subtitle);
        }
    }
}
