/*
 * Shows a dialog that lists the Bluetooth adapter's bonded devices and, on request, devices found
 * by a discovery scan, then hands the tapped device to a registered listener. onCreateDialog binds
 * the views, wires the listeners and loads the bonded devices, in that order, because the
 * listeners and initData use the views that initView fills. Tapping the search text builds the
 * found-device list and receiver the first time, registers the receiver and starts discovery. The
 * receiver adds imaging-class devices as broadcasts arrive and unregisters itself when discovery
 * ends. mRegistered records whether the receiver is registered, so that item taps and dismissal
 * unregister it only when needed.
 */
package com.sydevia.caproerp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.adapters.BluetoothDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDevicesChooseDialog extends DialogFragment {

    private final String TAG = getClass().getSimpleName();


    private Context mContext;
    /**
     * Set through setOnDeviceItemClickListener. Both item-click handlers call it directly, so it
     * must be set before the user can tap a device.
     */
    private onDeviceItemClickListener mListener;

    private ListView lvPairedDevices, lvFoundDevices;
    private List<BluetoothDevice> pairedDeviceList, foundDeviceList;
    private BluetoothDeviceAdapter pairedDeviceAdapter, foundDeviceAdapter;
    private TextView txtPairedDeviceEmpty, txtFoundDeviceEmpty, txtSearchDevice;
    private ProgressBar progressBar;
    /**
     * False until the first search tap creates foundDeviceList, its adapter, the receiver and the
     * filter. Later taps reuse these and only empty the list.
     */
    private boolean mSearchInited = false;
    /**
     * True while mBluetoothReceiver is registered with mContext. Unregistering a receiver that is
     * not registered throws IllegalArgumentException, so each unregister path either checks this
     * flag or is reached only while the receiver is registered.
     */
    private boolean mRegistered = false;
    private BroadcastReceiver mBluetoothReceiver;
    private IntentFilter mBluetoothIntentFilter;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean isHidePairedDevList = false;
    private Button btnHide;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The attaching activity is kept as the context for the dialog builder, both adapters and
        // receiver registration.
        this.mContext = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.view_dialog_choose_bluetooth_device, null);
        // initView must run first, because setListener and initData dereference the views it
        // assigns.
        initView(dialogView);
        setListener();
        initData();

        AlertDialog.Builder builder =
                new AlertDialog.Builder(mContext)
                        .setView(dialogView)
                        .setCancelable(true)
                        .setNegativeButton(R.string.cancel_text, null);

        return builder.create();
    }

    private void initView(View view) {
        lvPairedDevices = view.findViewById(R.id.lv_dialog_choose_bluetooth_device_paired_devices);
        lvFoundDevices = view.findViewById(R.id.lv_dialog_choose_bluetooth_device_found_devices);
        txtPairedDeviceEmpty = view.findViewById(R.id.txt_dialog_choose_bluetooth_device_paired_devices_empty);
        txtFoundDeviceEmpty = view.findViewById(R.id.txt_dialog_choose_bluetooth_device_found_devices_empty);
        txtSearchDevice = view.findViewById(R.id.txt_dialog_choose_bluetooth_device_search_device);
        progressBar = view.findViewById(R.id.pb_dialog_choose_bluetooth_device_progress_bar);

        btnHide = (Button) view.findViewById(R.id.btn_hide);
    }

    private void setListener() {
        txtSearchDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching stays disabled until discovery finishes or fails to start, so a second
                // scan cannot begin while one is running.
                txtSearchDevice.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                txtFoundDeviceEmpty.setVisibility(View.GONE);
                // A repeated search empties the existing list and refreshes the view instead of
                // creating a new adapter or receiver.
                if (mSearchInited) {
                    foundDeviceList.clear();
                    foundDeviceAdapter.notifyDataSetChanged();
                } else {
                    foundDeviceList = new ArrayList<>();
                    foundDeviceAdapter = new BluetoothDeviceAdapter(mContext, foundDeviceList);
                    lvFoundDevices.setAdapter(foundDeviceAdapter);
                    mBluetoothReceiver = new BluetoothDeviceReceiver();
                    mBluetoothIntentFilter = new IntentFilter();
                    mBluetoothIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                    mBluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                    mSearchInited = true;
                }
                // The receiver is registered before discovery starts, so ACTION_FOUND broadcasts
                // sent right after the start are not missed.
                mContext.registerReceiver(mBluetoothReceiver, mBluetoothIntentFilter);
                mRegistered = true;
                // startDiscovery returns false when the scan cannot start. Registration and the UI
                // are then rolled back, and the empty-list text is shown again.
                if (!mBluetoothAdapter.startDiscovery()) {
                    mContext.unregisterReceiver(mBluetoothReceiver);
                    mRegistered = false;
                    txtSearchDevice.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    txtFoundDeviceEmpty.setVisibility(View.VISIBLE);
                }
            }
        });

        lvPairedDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Any running scan is stopped and the receiver is released before the device is
                // handed over, because the dialog closes right after.
                mBluetoothAdapter.cancelDiscovery();
                if (mRegistered) {
                    mContext.unregisterReceiver(mBluetoothReceiver);
                    mRegistered = false;
                }
                // The device is taken from the list's own adapter at the tapped position and cast
                // to BluetoothDevice.
                mListener.onDeviceItemClick((BluetoothDevice) adapterView.getAdapter().getItem(position));
                getDialog().dismiss();
            }
        });

        lvFoundDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mBluetoothAdapter.cancelDiscovery();
                if (mRegistered) {
                    mContext.unregisterReceiver(mBluetoothReceiver);
                    mRegistered = false;
                }
                mListener.onDeviceItemClick((BluetoothDevice) adapterView.getAdapter().getItem(position));
                getDialog().dismiss();
            }
        });

        btnHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles only the paired list's visibility and the button label. The found list
                // is not affected.
                if (isHidePairedDevList){
                    isHidePairedDevList = false;
                    lvPairedDevices.setVisibility(View.VISIBLE);
                    btnHide.setText("Hide");
                }else {
                    isHidePairedDevList = true;
                    lvPairedDevices.setVisibility(View.GONE);
                    btnHide.setText("Show");
                }
            }
        });
    }

    private void initData() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The bonded set is copied into a list so that the adapter can index it by position.
        pairedDeviceList = new ArrayList<BluetoothDevice>(mBluetoothAdapter.getBondedDevices());
        // The empty-list text is shown only when there are no bonded devices. Otherwise its
        // visibility is left as the layout sets it.
        if (pairedDeviceList.size() == 0) {
            txtPairedDeviceEmpty.setVisibility(View.VISIBLE);
        }
        pairedDeviceAdapter = new BluetoothDeviceAdapter(mContext, pairedDeviceList);
        lvPairedDevices.setAdapter(pairedDeviceAdapter);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the dialog in any way stops the scan and unregisters the receiver if a search
        // left it registered.
        mBluetoothAdapter.cancelDiscovery();
        if (mRegistered) mContext.unregisterReceiver(mBluetoothReceiver);
    }

    public void setOnDeviceItemClickListener(onDeviceItemClickListener listener) {
        mListener = listener;
    }

    public interface onDeviceItemClickListener {
        public void onDeviceItemClick(BluetoothDevice device);
    }

    /**
     * Runs on the main thread for each broadcast that matches mBluetoothIntentFilter, and updates
     * the found list and search controls directly.
     */
    private class BluetoothDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only imaging-class devices (printers) are listed
                if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                    // Discovery can report the same device more than once. The contains check
                    // keeps one entry per device.
                    if (!foundDeviceList.contains(device)) {
                        foundDeviceList.add(device);
                        foundDeviceAdapter.notifyDataSetChanged();
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // When discovery finishes, the receiver unregisters itself and re-enables the
                // search, so the next tap registers it again.
                mBluetoothAdapter.cancelDiscovery();
                mContext.unregisterReceiver(mBluetoothReceiver);
                mRegistered = false;
                txtSearchDevice.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                if (foundDeviceList.size() == 0) {
                    txtFoundDeviceEmpty.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
