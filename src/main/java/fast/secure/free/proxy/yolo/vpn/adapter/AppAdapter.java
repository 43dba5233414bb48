/*
 * Adapts a list of AppInfo for a grid. getView inflates item_app only when no recycled cell is
 * offered, then fills in the icon and name. The list is held by reference rather than copied, so
 * the screen and the adapter share it.
 */
package fast.secure.free.proxy.yolo.vpn.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fast.secure.free.proxy.yolo.vpn.R;
import fast.secure.free.proxy.yolo.vpn.model.AppInfo;

import java.util.List;

/**
 * Grid cells of the app filter: each app's icon and name. The list is the screen's own, so a
 * change to it shows after notifyDataSetChanged.
 */
public class AppAdapter extends BaseAdapter {

    public final List<AppInfo> apps;

    public AppAdapter(List<AppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already has the item_app layout, so only its icon and name are
        // replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        }
        AppInfo app = getItem(position);
        ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon());
        ((TextView) convertView.findViewById(R.id.app_name)).setText(app.getAppName());
        return convertView;
    }
}
