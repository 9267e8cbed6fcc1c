/*
 * getView reuses a recycled row when given one, otherwise inflates the platform two-line item, and
 * fills both lines from the device at that position. getItem returns the BluetoothDevice itself,
 * which DeviceList casts on a click.
 */
package com.sydevia.caproerp.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of Bluetooth devices: the name (the address when the device has none) over the address.
 * The list is the caller's; call notifyDataSetChanged after changing it.
 */
public class BluetoothDeviceAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<BluetoothDevice> mDeviceList;

    public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> deviceList) {
        this.mContext = context;
        this.mDeviceList = deviceList;
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow a device when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BluetoothDevice device = getItem(position);
        // A null or empty name falls back to the address, so no row is left blank; such a row then
        // shows the address on both lines.
        String name = device.getName();
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(name == null || name.isEmpty() ? device.getAddress() : name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getAddress());
        return convertView;
    }
}
