/*
 * Shows server locations and stores the tapped one as the current choice. A click writes the
 * selection name, country and city to ServerRepository, sets preferred port 1, and finishes the
 * host activity with RESULT_OK. Binding reads the stored default city back to mark the selected
 * row, and uses LocationAdapter's duplicate-country list to decide whether a city name is shown.
 */
package fast.secure.free.proxy.yolo.vpn.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fast.secure.free.proxy.yolo.vpn.R;

import app.server.model.ServerInfo;
import app.server.select.ServerRepository;
import app.flag.FlagHelper;

import java.util.List;

public class FreeLocationAdapter extends LocationAdapter {

    public FreeLocationAdapter(List<ServerInfo> locations, Activity activity) {
        super(locations, activity);
    }

    @Override
    @NonNull
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The listener is attached once per holder and reads the position at click time, so a
        // recycled holder reports its current row. If the position is NO_POSITION (-1),
        // getLocation falls back to another entry.
        LocationViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(
                v -> {
                    int position = holder.getBindingAdapterPosition();
                    ServerInfo server = getLocation(position);
                    // The entry with sid "00001" is the auto-select row; it stores placeholder
                    // values instead of real country and city codes.
                    if ("00001".equals(server.getSid())) {
                        ServerRepository.setServerSelection("Auto Select");
                        ServerRepository.setServerCache("default_country");
                        ServerRepository.setDefaultCity("default_city");
                    } else {
                        ServerRepository.setServerSelection(server.getCountryName());
                        ServerRepository.setServerCache(server.getCountryCode());
                        ServerRepository.setDefaultCity(server.getCityCode());
                    }
                    ServerRepository.setPreferredPort(1);
                    activityRef.get().setResult(Activity.RESULT_OK);
                    activityRef.get().finish();
                });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        LocationViewHolder holder = (LocationViewHolder) viewHolder;
        ServerInfo location = getLocation(position);

        // A result of 0 from FlagHelper means no flag was found, so a generic drawable is used.
        int flagResourceId = FlagHelper.getFlagResource(activityRef.get(), location.getCountryCode());
        if (flagResourceId == 0) {
            flagResourceId = R.drawable.ic_x00;
        }
        holder.flagView.setImageResource(flagResourceId);

        String defaultCity = ServerRepository.getDefaultCity();
        int highlightColors =
                activityRef
                        .get()
                        .getResources()
                        .getColor(R.color.highlight);

        // Check if cities are same
        if (defaultCity.equals(location.getCityCode())) {
            // highlight this
            if ("default_city".equals(defaultCity)) {
                holder.flagView.setColorFilter(highlightColors);
            }
            holder.itemView.setBackgroundResource(R.color.location_selected);
            holder.selectedView.setImageResource(R.drawable.ic_checkbox);
            holder.countryNameView.setTextColor(highlightColors);
            holder.cityNameView.setTextColor(highlightColors);
        } else {
            // reset colors
            if ("default_city".equals(defaultCity)) {
                holder.flagView.clearColorFilter();
            }
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.selectedView.setImageResource(R.drawable.ic_radio);
            holder.countryNameView.setTextColor(
                    activityRef
                            .get()
                            .getResources()
                            .getColor(R.color.pure_light));
            holder.cityNameView.setTextColor(
                    activityRef
                            .get()
                            .getResources()
                            .getColor(R.color.accent));
        }

        holder.countryNameView.setText(location.getCountryName());

        // handle city name visibility
        if (position == 0 || !duplicateCountryCodes.contains(location.getCountryCode())) {
            holder.cityNameView.setVisibility(View.GONE);
        } else {
            holder.cityNameView.setText(location.getCityName());
            holder.cityNameView.setVisibility(View.VISIBLE);
        }
    }
}
