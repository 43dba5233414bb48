/*
 * Shows server locations as rows that mark the currently stored city, and turns a tap into a
 * stored server choice for activated users or a purchase screen for others. Binding reads the
 * stored default city from ServerRepository to style each row. The click listener, set once when a
 * holder is created, writes the country, cache key and city back to ServerRepository and then
 * finishes the hosting activity with RESULT_OK. getLocation, activityRef and duplicateCountryCodes
 * come from LocationAdapter.
 */
package fast.secure.free.proxy.yolo.vpn.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.flag.FlagHelper;
import app.server.model.ServerInfo;
import app.server.select.ServerRepository;
import app.util.AppUtilsKt;

import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.activity.iap.IapGeneralActivity;

import java.util.List;

public class VipLocationAdapter extends LocationAdapter {

    public VipLocationAdapter(List<ServerInfo> locationList, Activity activity) {
        super(locationList, activity);
    }

    /**
     * Each branch sets the background, icon and text colors because holders are recycled, so a row
     * must overwrite styling left over from the row it showed before.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LocationViewHolder locationViewHolder = (LocationViewHolder) holder;
        ServerInfo location = getLocation(position);
        // A missing flag comes back as resource id 0, which is replaced by the generic unknown
        // flag.
        int flagResId = FlagHelper.getFlagResource(activityRef.get(), location.getCountryCode());
        if (flagResId == 0) {
            flagResId = R.drawable.flag_unknow;
        }
        locationViewHolder.flagView.setImageResource(flagResId);

        // getDefaultCity must not return null here, since equals is called on its result below.
        final String defCity = ServerRepository.getDefaultCity();

        // A row is highlighted only when its city code matches the stored city and the user is
        // activated. For example, a stored "default_city" highlights the row whose city code is
        // "default_city", and with activation off no row is highlighted.
        if (defCity.equals(location.getCityCode()) && AppUtilsKt.isActivated()) {
            int colorSecondary = activityRef.get().getResources().getColor(R.color.colorSecondary);
            // The flag tint is applied only while "default_city" is stored, so by the check above
            // only the row with that city code is tinted.
            if ("default_city".equals(defCity)) {
                locationViewHolder.flagView.setColorFilter(colorSecondary);
            }
            locationViewHolder.itemView.setBackgroundResource(R.color.colorPrimary);
            locationViewHolder.selectedView.setImageResource(R.drawable.ic_location_selected);
            locationViewHolder.countryNameView.setTextColor(colorSecondary);
            locationViewHolder.cityNameView.setTextColor(colorSecondary);
        } else {
            // The tint is cleared only in the same case in which it can be applied.
            if ("default_city".equals(defCity)) {
                locationViewHolder.flagView.clearColorFilter();
            }
            locationViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            locationViewHolder.selectedView.setImageResource(R.drawable.ic_location_unselected);
            locationViewHolder.countryNameView.setTextColor(activityRef.get().getResources().getColor(R.color.textSecondary));
            locationViewHolder.cityNameView.setTextColor(activityRef.get().getResources().getColor(R.color.textPrimary));
        }

        // The first row gets no subtitle.
        locationViewHolder.subtitleView.setVisibility(position != 0 ? View.VISIBLE : View.GONE);

        locationViewHolder.countryNameView.setText(location.getCountryName());
        // City names appear only for countries listed in duplicateCountryCodes, so two rows for
        // the same country can be told apart; the first row never shows one.
        if (position == 0 || !duplicateCountryCodes.contains(location.getCountryCode())) {
            locationViewHolder.cityNameView.setVisibility(View.GONE);
        } else {
            locationViewHolder.cityNameView.setText(location.getCityName());
            locationViewHolder.cityNameView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LocationViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        // The position is read at click time with getBindingAdapterPosition, so a listener set
        // once per holder follows whichever row the holder is later bound to.
        viewHolder.itemView.setOnClickListener(v -> {
            if (AppUtilsKt.isActivated()) {
                ServerInfo location = getLocation(viewHolder.getBindingAdapterPosition());
                // The entry with sid "00001" is stored as the auto-select choice with fixed keys,
                // and the "default_city" stored here later drives the tint in onBindViewHolder.
                if ("00001".equals(location.getSid())) {
                    ServerRepository.setServerSelection("Auto Select");
                    ServerRepository.setServerCache("default_country");
                    ServerRepository.setDefaultCity("default_city");
                } else {
                    ServerRepository.setServerSelection(location.getCountryName());
                    ServerRepository.setServerCache(location.getCountryCode());
                    ServerRepository.setDefaultCity(location.getCityCode());
                }
                // The port preference is set to 2 for every choice, auto-select or not.
                ServerRepository.setPreferredPort(2);
                // RESULT_OK tells the calling activity that a new location was stored before this
                // screen closes.
                activityRef.get().setResult(Activity.RESULT_OK);
                activityRef.get().finish();
            } else {
                // Without activation nothing is stored and the purchase screen opens instead.
                activityRef.get().startActivity(new Intent(activityRef.get(), IapGeneralActivity.class));
            }
        });
        return viewHolder;
    }

    /**
     * Builds a holder with the same click behavior as onCreateViewHolder. RecyclerView itself only
     * calls onCreateViewHolder, so this method runs only when code calls it by name.
     */
    @NonNull
    public LocationViewHolder createLocationViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LocationViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        viewHolder.itemView.setOnClickListener(v -> {
            if (AppUtilsKt.isActivated()) {
                ServerInfo location = getLocation(viewHolder.getBindingAdapterPosition());
                if ("00001".equals(location.getSid())) {
                    ServerRepository.setServerSelection("Auto Select");
                    ServerRepository.setServerCache("default_country");
                    ServerRepository.setDefaultCity("default_city");
                } else {
                    ServerRepository.setServerSelection(location.getCountryName());
                    ServerRepository.setServerCache(location.getCountryCode());
                    ServerRepository.setDefaultCity(location.getCityCode());
                }
                ServerRepository.setPreferredPort(2);
                activityRef.get().setResult(Activity.RESULT_OK);
                activityRef.get().finish();
            } else {
                activityRef.get().startActivity(new Intent(activityRef.get(), IapGeneralActivity.class));
            }
        });
        return viewHolder;
    }
}
