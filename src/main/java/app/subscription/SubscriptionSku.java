/*
 * Defines the fixed catalogue of subscription options offered for purchase. Each entry pairs an id
 * string with title and description string resources and a highlight flag. The catalogue is built
 * once in a static initializer and exposed as an unmodifiable list, so callers can read entries
 * but cannot add or remove them. Only the isSelected flag can change on an entry, and equality and
 * hashing cover every field, including that flag.
 */
package app.subscription;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.gson.Gson;

import fast.secure.free.proxy.yolo.vpn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SubscriptionSku {

    public final String id;
    public final int titleRes;
    public final int descriptionRes;
    public final boolean isHighlighted;

    /**
     * The only mutable field; because it takes part in equals and hashCode, an entry's hash
     * changes when it is toggled.
     */
    public boolean isSelected;

    /**
     * The list keeps the order of addition: ids "0", "1", "2,0", "2,1", then "3" only on API 24
     * (N) and later. The list therefore has four entries on older devices and five otherwise.
     */
    public static final List<SubscriptionSku> SUBSCRIPTIONS =
            Collections.unmodifiableList(new ArrayList<SubscriptionSku>() {{
                    add(new SubscriptionSku("0",
                            R.string.sku_type_1y_title,
                            R.string.sku_type_1y_description,
                            false));
                    add(new SubscriptionSku("1",
                            R.string.sku_type_1m_title,
                            R.string.sku_type_1m_description,
                            false));
                    add(new SubscriptionSku("2,0",
                            R.string.sku_type_1y_plus_title,
                            R.string.sku_type_1y_plus_description,
                            false));
                    add(new SubscriptionSku("2,1",
                            R.string.sku_type_1m_plus_title,
                            R.string.sku_type_1m_plus_description,
                            false));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        add(new SubscriptionSku("3",
                                R.string.sku_type_updatable_title,
                                R.string.sku_type_updatable_description,
                                true));
                    }
            }});

    /**
     * Private, so the static list is the only source of instances.
     */
    private SubscriptionSku(
            String subscriptionId,
            @StringRes int titleResId,
            @StringRes int descriptionResId,
            boolean isHighlighted) {
        id = subscriptionId;
        titleRes = titleResId;
        descriptionRes = descriptionResId;
        this.isHighlighted = isHighlighted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SubscriptionSku.class != o.getClass()) return false;
        SubscriptionSku that = (SubscriptionSku) o;
        return titleRes == that.titleRes &&
                descriptionRes == that.descriptionRes &&
                isHighlighted == that.isHighlighted &&
                isSelected == that.isSelected &&
                Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, titleRes, descriptionRes, isHighlighted, isSelected);
    }

    @NonNull
    @Override
    public String toString() {
        // Serialises every field through Gson reflection, with the resource ids as plain integers.
        // A new Gson is built on each call.
        return new Gson().toJson(this);
    }
}
