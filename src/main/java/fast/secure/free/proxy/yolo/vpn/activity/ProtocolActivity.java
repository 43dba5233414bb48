/*
 * Lists the subscription SKUs in a recycler view and marks as selected the one whose id equals the
 * stored preference value, which defaults to "0" when nothing is stored; loadData does nothing.
 */
package fast.secure.free.proxy.yolo.vpn.activity;

import androidx.recyclerview.widget.RecyclerView;

import app.prefs.KVHelper;
import app.subscription.SubscriptionSku;

import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.adapter.ProtocolAdapter;

import java.util.List;

public class ProtocolActivity extends YoloBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    public void setupViews() {
        RecyclerView protocolList = findViewById(R.id.protocol);
        ProtocolAdapter adapter = new ProtocolAdapter(this);
        List<SubscriptionSku> protocols = SubscriptionSku.SUBSCRIPTIONS;
        String selectedId = ((KVHelper) KVHelper.get()).preferences.getString("C9136B4E", "0");
        // The flag is written on the shared SKU objects themselves, so it is recomputed from the
        // stored id on each setup.
        for (SubscriptionSku protocolOption : protocols) protocolOption.isSelected = protocolOption.id.equals(selectedId);
        protocolList.setAdapter(adapter);
        adapter.submitList(protocols);
    }

    @Override
    public void loadData() {
    }

}
