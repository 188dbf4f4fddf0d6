/*
 * Moves through steps driven by the fragment lifecycle and Bluetooth callbacks. initialView builds
 * the list and, if the adapter is on, starts a filtered LE scan. The scan callback fills
 * mLstDevice and the adapter rows in matching order. A tap stops the scan, saves the address and
 * opens a GATT connection, and the connected state asks for service discovery, whose result is
 * printed as text. onDestroy drops pending posts, stops the scan and closes the connection.
 */
package com.zenmeno.tpms.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.SampleGattAttributes;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scans for the voice controller dongle (devices advertising SampleGattAttributes.SERVICE), lists
 * them, connects to the one picked and shows its services and characteristics. The picked address
 * is kept under PREF_DONGLE_ADDRESS for FragmentVoiceLearning.
 */
public class FragmentVoiceController extends BaseFragment {

	/**
	 * Written with commit on each tap before connecting, so the address is kept even if the
	 * connection then fails; FragmentVoiceLearning reads it back.
	 */
	public static final String PREF_DONGLE_ADDRESS = "VOICE_DONGLE_ADDRESS";

	/**
	 * Non-null only while a scan runs; stopScan sets it to null, so a second stop does nothing.
	 */
	private BluetoothLeScanner mScanner = null;
	/**
	 * Holds at most one connection: a new tap closes the previous one before connecting.
	 */
	private BluetoothGatt mGatt = null;
	private ArrayAdapter<String> mDeviceAdapter = null;
	/**
	 * Index i here is row i of mDeviceAdapter, because onScanResult adds to both together.
	 */
	private List<BluetoothDevice> mLstDevice = new ArrayList<BluetoothDevice>();
	private TextView mTvConnectState = null;
	private TextView mTvGattServices = null;
	// GATT callbacks come on a binder thread; the views are changed on the main thread.
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Built the same way as FragmentVoiceLearning.getInstance, with the car element stored under
	 * BUNDLE_CAR_ELEMENT_DO.
	 */
	public static FragmentVoiceController getInstance(CarElementDO cdo) {
		FragmentVoiceController fragment = new FragmentVoiceController();
		Bundle bundle = new Bundle();
		bundle.putSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO, cdo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onFragmentResume() {
		mActivity.setCustomActionBarTitle(R.string.voice_controller_title);
	}

	/**
	 * Returns false every time; the scan and the connection end only in onDestroy.
	 */
	@Override
	protected boolean onFragmentKeyDown() {
		return false;
	}

	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params from the XML are not applied here.
		View vParent = inflater.inflate(R.layout.fragment_voice_controller, null);
		return vParent;
	}

	@Override
	protected void initialView(View vParent) {
		mTvConnectState = (TextView) vParent.findViewById(R.id.tvConnectState);
		mTvGattServices = (TextView) vParent.findViewById(R.id.tvGattServices);
		ListView lvDevice = (ListView) vParent.findViewById(R.id.lvDevice);
		mDeviceAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1);
		lvDevice.setAdapter(mDeviceAdapter);
		lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes mLstDevice directly, which is valid because rows and
				// devices are appended in the same order.
				connectDevice(mLstDevice.get(position));
			}
		});

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter, or with Bluetooth off, only the message is shown; mScanner stays null
		// and no scan starts.
		if (adapter == null || !adapter.isEnabled()) {
			mTvConnectState.setText(R.string.bluetooth_not_enable_message);
			return;
		}
		mScanner = adapter.getBluetoothLeScanner();
		// Only advertisements carrying the SERVICE UUID are reported, so the list holds candidate
		// dongles only; scan settings are the defaults.
		ScanFilter filter = new ScanFilter.Builder()
				.setServiceUuid(ParcelUuid.fromString(SampleGattAttributes.SERVICE)).build();
		mScanner.startScan(Collections.singletonList(filter),
				new ScanSettings.Builder().build(), mScanCallback);
		mTvConnectState.setText(R.string.voice_state_scanning);
	}

	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			// Each dongle is listed once, however often it advertises.
			if (!mLstDevice.contains(device)) {
				mLstDevice.add(device);
				// A device without a name is shown as voice_unknown_device, with its address on a
				// second line.
				String strName = device.getName() == null ? mActivity.getString(R.string.voice_unknown_device) : device.getName();
				mDeviceAdapter.add(strName + "\n" + device.getAddress());
			}
		}
	};

	private void connectDevice(BluetoothDevice device) {
		// The scan stops first so no row appears after the pick. The old connection is then closed
		// and the address saved before connectGatt, with autoConnect false, starts a direct
		// attempt.
		stopScan();
		if (mGatt != null) {
			mGatt.close();
		}
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
				.putString(PREF_DONGLE_ADDRESS, device.getAddress()).commit();
		mTvConnectState.setText(mActivity.getString(R.string.voice_state_connecting, device.getAddress()));
		// Clears the previous device's list until discovery reports for this one.
		mTvGattServices.setText("");
		mGatt = device.connectGatt(mActivity, false, mGattCallback);
	}

	/**
	 * Every callback only posts a runnable to mHandler; the views and further gatt calls are
	 * handled on the main thread.
	 */
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Service discovery is requested only once the link is up, and its result
					// arrives in onServicesDiscovered. Other states, such as connecting, leave the
					// text unchanged.
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						mTvConnectState.setText(mActivity.getString(R.string.voice_state_connected, gatt.getDevice().getAddress()));
						gatt.discoverServices();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						mTvConnectState.setText(R.string.voice_state_disconnected);
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The discovery status is not checked; whatever services the connection holds
					// are listed.
					showGattServices(gatt.getServices());
				}
			});
		}
	};

	/**
	 * Example: one service with two characteristics gives the service name (or
	 * voice_unknown_service) and UUID, then each characteristic's name and UUID, indented by two
	 * spaces.
	 */
	private void showGattServices(List<BluetoothGattService> lstService) {
		StringBuilder sb = new StringBuilder();
		for (BluetoothGattService service : lstService) {
			String strUuid = service.getUuid().toString();
			sb.append(SampleGattAttributes.lookup(strUuid, mActivity.getString(R.string.voice_unknown_service)))
					.append("\n").append(strUuid).append("\n");
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				strUuid = characteristic.getUuid().toString();
				sb.append("  ").append(SampleGattAttributes.lookup(strUuid, mActivity.getString(R.string.voice_unknown_characteristic)))
						.append("\n  ").append(strUuid).append("\n");
			}
		}
		mTvGattServices.setText(sb.toString());
	}

	private void stopScan() {
		if (mScanner != null) {
			mScanner.stopScan(mScanCallback);
			mScanner = null;
		}
	}

	@Override
	public void onDestroy() {
		// Pending posts are dropped first, so no late callback touches the views of a destroyed
		// fragment; then the scan stops and the connection closes.
		mHandler.removeCallbacksAndMessages(null);
		stopScan();
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}
		super.onDestroy();
	}
}
