/*
 * Binds a list of UPnP RemoteDevice entries from the Cling library into list rows that show each
 * device's friendly name, with a marker icon on the one selected row. A caller sets the selected
 * position through setSelectedIndex and then has the list redraw, because the setter does not
 * notify the list itself. getView compares each position against that index to show or hide the
 * icon. Rows are recycled through a view holder kept in the row's tag, and a flag chosen at
 * construction paints every name white.
 */
package com.elnorio.mengmutong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorio.mengmutong.R;

import java.util.List;

import org.fourthline.cling.model.meta.RemoteDevice;

/**
 * 设备的adpater
 */
public class DeviceAdapter extends BaseAdapter {

    private List<RemoteDevice> devices;
    private Context context;
    private boolean whiteText;  //为true时使用白色文字
    /**
     * -1 matches no position, so no row shows the marker until a selection is set.
     */
    private int selectedIndex = -1;

    public DeviceAdapter(List<RemoteDevice> devices, Context context,boolean whiteText) {
        this.devices = devices;
        this.context = context;
        this.whiteText = whiteText;
    }

    /**
     * 设置选中的索引
     * @param select
     */
    public void setSelectedIndex(int select) {
        this.selectedIndex = select;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        DeviceViewHolder holder;
        // The first use of a row inflates the layout and caches its child views in a holder stored
        // as the tag, so recycled rows skip the lookups.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.devices_item, null, false);
            holder = new DeviceViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.device_item_tv);
            holder.icon = (ImageView) convertView.findViewById(R.id.device_item_img);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        RemoteDevice device = devices.get(position);
        holder.nameText.setText(device.getDetails().getFriendlyName());
        // Both branches set the icon's visibility, so a recycled row that was selected before
        // loses its marker.
        if (selectedIndex == position) {
            Log.e("DeviceAdapter", "getView: select="+selectedIndex );
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        if (whiteText) {
            holder.nameText.setTextColor(Color.parseColor("#ffffff"));
        }
        return convertView;
    }

    private class DeviceViewHolder {
        private TextView nameText;
        private ImageView icon;
    }
}
