/*
 * The screen first shows the address already saved, then lists the adapter's bonded devices.
 * devices and names are filled in the same loop, so list position i is devices.get(i). Tapping a
 * row overwrites the saved address and closes the screen. No discovery runs here; only devices
 * that are already paired appear.
 */
package com.dorderel.printing;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorderel.app.R;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Elige la impresora Bluetooth entre los dispositivos emparejados. Su dirección queda en las
 * preferencias de la aplicación (PREF_PRINTER_ADDRESS), de donde la toma la impresión de tickets.
 */
public class DeviceListActivity extends Activity {
	/**
	 * BluetoothDiscovery and PrintTicket read and write the printer through these two constants.
	 * Changing either value loses the printer already stored.
	 */
	public static final String PREFS_NAME = "DorderelAppSharedPrefs";
	public static final String PREF_PRINTER_ADDRESS = "printer_address";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Impresora");
		actionBar.setHomeAction(new ActionBar.AbstractAction(R.drawable.ic_menu_back) {
			@Override
			public void performAction(View view) {
				finish();
			}
		});

		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The value is null until a printer has been chosen on this screen or in
		// BluetoothDiscovery.
		ViewUtils.fillString(this, R.id.impresora, prefs.getString(PREF_PRINTER_ADDRESS, null));

		final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		List<String> names = new ArrayList<String>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Without a Bluetooth adapter both lists stay empty and the screen offers no device.
		if (adapter != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				devices.add(device);
				names.add(device.getName() + "\n" + device.getAddress());
			}
		}

		ListView list = (ListView) findViewById(R.id.list_devices);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes devices because names was built in the same order.
				// The preference is replaced rather than added to.
				prefs.edit().putString(PREF_PRINTER_ADDRESS, devices.get(position).getAddress()).apply();
				finish();
			}
		});
	}
}
