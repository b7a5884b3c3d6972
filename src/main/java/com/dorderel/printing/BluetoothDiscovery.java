/*
 * Discovery results arrive one broadcast at a time and are kept in two lists that grow together:
 * devices holds each BluetoothDevice and names holds its display text at the same position. A
 * tapped row's position therefore indexes devices directly. onCreate registers the receiver before
 * it starts discovery, and onDestroy cancels discovery before it unregisters.
 */
package com.dorderel.printing;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the Bluetooth devices in range, not only the paired ones that DeviceListActivity
 * lists; the one picked becomes the ticket printer, kept where DeviceListActivity keeps it.
 */
public class BluetoothDiscovery extends ListActivity {

	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> names;
	private BluetoothAdapter bluetooth;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Discovery can report the same device more than once. The contains check gives each
			// device a single row and keeps the two lists in step.
			if (device != null && !devices.contains(device)) {
				devices.add(device);
				names.add(device.getName() + "\n" + device.getAddress());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Buscar impresora");
		names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(names);
		// The receiver is registered before discovery starts, so the first ACTION_FOUND results
		// have a receiver. On a device without a Bluetooth adapter no discovery runs and the list
		// stays empty.
		registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		if (bluetooth != null)
			bluetooth.startDiscovery();
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// apply writes the preference in the background, so finish does not wait for the disk.
		getSharedPreferences(DeviceListActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(DeviceListActivity.PREF_PRINTER_ADDRESS, devices.get(position).getAddress()).apply();
		finish();
	}

	@Override
	protected void onDestroy() {
		if (bluetooth != null)
			bluetooth.cancelDiscovery();
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
