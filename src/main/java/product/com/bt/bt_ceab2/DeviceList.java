/*
 * Builds a tappable list of "name\naddress" entries, first from the bonded devices and then from
 * ACTION_FOUND broadcasts while a scan runs, and hands the chosen address back to the caller. The
 * receiver is registered in onCreate and unregistered in onDestroy. The scan button stays disabled
 * from its click until ACTION_DISCOVERY_FINISHED arrives.
 */
package product.com.bt.bt_ceab2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

/**
 * Lists the paired devices and those a scan finds; a tap returns RESULT_OK with the address under
 * "DEVICE_ADDRESS", leaving returns RESULT_CANCELED.
 */
public class DeviceList extends Activity {
	private BluetoothAdapter bluetoothAdapter = null;
	private ArrayAdapter<String> devices = null;
	private Button btnScan = null;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions of the filter built in onCreate reach this receiver, so
			// anything other than ACTION_FOUND is taken as the end of discovery.
			if(BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String entry = device.getName() + "\n" + device.getAddress();

				// Bonded devices are already listed from getBondedDevices, and getPosition matches
				// the exact entry string, so a device reported again in this or a later scan is
				// not added twice.
				if(device.getBondState() != BluetoothDevice.BOND_BONDED && devices.getPosition(entry) < 0)
					devices.add(entry);
			}
			else {
				// Discovery finished
				setProgressBarIndeterminateVisibility(false);
				btnScan.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_device_list);
		// Set before anything else so that leaving without a tap, by back or otherwise, reports
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		this.devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

		ListView listDevices = (ListView)findViewById(R.id.listDevices);
		listDevices.setAdapter(this.devices);
		listDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DeviceList.this.bluetoothAdapter.cancelDiscovery();

				// Each entry ends with the 17-character MAC address.
				String entry = DeviceList.this.devices.getItem(position);
				Intent intent = new Intent();
				// Every entry is built as name, newline, address, so the last 17 characters are
				// the address whatever the name holds, even when getName returns null and the
				// entry starts with "null".
				intent.putExtra("DEVICE_ADDRESS", entry.substring(entry.length() - 17));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		this.btnScan = (Button)findViewById(R.id.btnScan);
		this.btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				setProgressBarIndeterminateVisibility(true);

				// A scan already running is cancelled first, so each click starts a fresh
				// discovery.
				if(DeviceList.this.bluetoothAdapter.isDiscovering())
					DeviceList.this.bluetoothAdapter.cancelDiscovery();
				DeviceList.this.bluetoothAdapter.startDiscovery();
			}
		});

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(this.receiver, filter);

		for(BluetoothDevice device : this.bluetoothAdapter.getBondedDevices())
			this.devices.add(device.getName() + "\n" + device.getAddress());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(this.bluetoothAdapter != null)
			this.bluetoothAdapter.cancelDiscovery();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(this.receiver);
	}
}
