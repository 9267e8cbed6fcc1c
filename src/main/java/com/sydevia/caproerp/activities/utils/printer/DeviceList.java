/*
 * onCreate builds the layout in code, fills pairedDeviceList once from the default adapter's
 * bonded devices and wires each tap to connect(), which starts a new thread for that device. The
 * connected socket lives in a static field, so the caller reads it through getSocket() after
 * receiving RESULT_OK. That field stays set until a later successful connection replaces it.
 */
package com.sydevia.caproerp.activities.utils.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydevia.caproerp.R;
import com.sydevia.caproerp.adapters.BluetoothDeviceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Lists the paired Bluetooth devices. Picking one opens an RFCOMM (serial port profile) socket to
 * it off the main thread; once connected, getSocket() hands that socket out and the screen
 * finishes with RESULT_OK. A failed connection shows a toast and keeps the list open.
 */
public class DeviceList extends Activity {

    /**
     * The standard Serial Port Profile service UUID, which Bluetooth serial devices advertise.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Static so the socket outlives this activity after finish(); it stays null until the first
     * success, and a failed attempt leaves an earlier socket in place.
     */
    private static BluetoothSocket mBluetoothSocket;

    private BluetoothAdapter mBluetoothAdapter;
    private final List<BluetoothDevice> pairedDeviceList = new ArrayList<>();

    public static BluetoothSocket getSocket() {
        return mBluetoothSocket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView txtTitle = new TextView(this);
        txtTitle.setText(R.string.mda_paired_devices);
        txtTitle.setPadding(32, 32, 32, 16);
        TextView txtEmpty = new TextView(this);
        txtEmpty.setText(R.string.mda_no_paired_devices);
        txtEmpty.setPadding(32, 16, 32, 16);
        ListView lvPairedDevices = new ListView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(txtTitle);
        layout.addView(txtEmpty);
        layout.addView(lvPairedDevices);
        setContentView(layout);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter the list stays empty and the empty view below is shown.
        if (mBluetoothAdapter != null) {
            pairedDeviceList.addAll(mBluetoothAdapter.getBondedDevices());
        }
        lvPairedDevices.setEmptyView(txtEmpty);
        lvPairedDevices.setAdapter(new BluetoothDeviceAdapter(this, pairedDeviceList));
        lvPairedDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                connect((BluetoothDevice) adapterView.getAdapter().getItem(position));
            }
        });
    }

    private void connect(final BluetoothDevice device) {
        // socket.connect() blocks until it connects or fails, so it must run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    // Bluetooth discovery slows a connection, so it is stopped before connecting.
                    mBluetoothAdapter.cancelDiscovery();
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    // Stored only after connect() returned, so getSocket() never hands out an
                    // unconnected socket from this path.
                    mBluetoothSocket = socket;
                    // setResult and finish are UI work and are posted back to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        // socket is still null when createRfcommSocketToServiceRecord itself
                        // threw.
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                    // The toast is posted to the main thread and the list stays open, so another
                    // device can be tried.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DeviceList.this, R.string.mda_printer_connect_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
