/*
 * Lists SubscriptionSku options in a ListAdapter, which diffs items by id and by equals. Each row
 * shows a title, a description, a checked or unchecked radio icon from isSelected, and an upgrade
 * badge from isHighlighted. A tap either saves the option's id in KVHelper preferences and
 * finishes the host activity, or opens IapGeneralActivity.
 */
package fast.secure.free.proxy.yolo.vpn.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import fast.secure.free.proxy.yolo.vpn.R;

import app.prefs.KVHelper;

import app.util.AppUtilsKt;

import app.subscription.SubscriptionSku;

import fast.secure.free.proxy.yolo.vpn.activity.iap.IapGeneralActivity;

import java.lang.ref.WeakReference;

public class ProtocolAdapter extends ListAdapter<SubscriptionSku, RecyclerView.ViewHolder> {
    public final WeakReference<Activity> activityRef;

    public ProtocolAdapter(Activity activity) {
        super(new ProtocolDiffCallback());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_protocol, parent, false);
        return new ProtocolViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SubscriptionSku model = getItem(position);

        // onCreateViewHolder always returns a ProtocolViewHolder; the check only guards the cast.
        if (holder instanceof ProtocolViewHolder) {
            ProtocolViewHolder vh = (ProtocolViewHolder) holder;
            vh.nameView.setText(model.titleRes);
            vh.descriptionView.setText(model.descriptionRes);

            // Both branches set the icon and the text color, because recycled holders keep the
            // previous row's state.
            if (model.isSelected) {
                vh.iconView.setImageResource(R.drawable.ic_radiobutton_checked);
                vh.nameView.setTextColor(vh.nameView.getResources().getColor(R.color.highlight));
            } else {
                vh.iconView.setImageResource(R.drawable.ic_radiobutton_unchecked);
                vh.nameView.setTextColor(Color.BLACK);
            }

            if (model.isHighlighted) {
                vh.badgeView.setVisibility(View.VISIBLE);
            } else {
                vh.badgeView.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so it captures the model currently bound to
            // this row.
            holder.itemView.setOnClickListener(
                    v -> {
                        Activity activity = activityRef.get();
                        // Does nothing once the activity has been collected or is finishing.
                        if (activity != null && !activity.isFinishing()) {
                            // A non-highlighted option is saved. A highlighted option is saved
                            // only when AppUtilsKt.isActivated() is true; otherwise
                            // IapGeneralActivity opens, nothing is saved, and the list stays open.
                            if (!model.isHighlighted || AppUtilsKt.isActivated()) {
                                ((KVHelper) KVHelper.get())
                                        .preferences
                                        .edit()
                                        .putString("C9136B4E", model.id)
                                        .apply();
                                activity.finish();
                            } else {
                                activity.startActivity(new Intent(activity, IapGeneralActivity.class));
                            }
                        }
                    });
        }
    }

    /**
     * Equal ids mark the same item. SubscriptionSku.equals then decides whether the row is
     * rebound, so a row redraws only when equals reports a difference.
     */
    public static class ProtocolDiffCallback extends DiffUtil.ItemCallback<SubscriptionSku> {

        @Override
        public boolean areItemsTheSame(
                @NonNull SubscriptionSku oldItem, @NonNull SubscriptionSku newItem) {
            return oldItem.id.equals(newItem.id);
        }

        @Override
        public boolean areContentsTheSame(
                @NonNull SubscriptionSku oldItem, @NonNull SubscriptionSku newItem) {
            return oldItem.equals(newItem);
        }
    }

    public static class ProtocolViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameView;
        public final TextView descriptionView;
        public final TextView badgeView;

        public ProtocolViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.protocol_icon);
            nameView = itemView.findViewById(R.id.protocol_name);
            descriptionView = itemView.findViewById(R.id.protocol_description);
            badgeView = itemView.findViewById(R.id.upgrade_badge);
        }
    }
}
