/*
 * A working replacement of the iBeacon library (com.radiusnetworks.ibeacon) on Android's BLE API;
 * the library is served by no registry. While a consumer is bound and a region is monitored it
 * scans in cycles (scan period, then between-scan period) with BluetoothLeScanner, reads each
 * advertisement as an iBeacon frame (Apple manufacturer data 0x004C: 0x02 0x15, 16-byte proximity
 * UUID, 2-byte major, 2-byte minor, tx power) and tells the MonitorNotifier about each monitored
 * region whose UUID matches.
 */
package com.radiusnetworks.ibeacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IBeaconManager {

	private static final int MANUFACTURER_APPLE = 0x004C;

	// May have no base context yet when given (a service's field initialiser): read only later.
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<IBeaconConsumer> mConsumers = new ArrayList<IBeaconConsumer>();
	private final List<Region> mRegions = new ArrayList<Region>();
	private final Set<Region> mInside = new HashSet<Region>();
	private final Set<Region> mSeen = new HashSet<Region>();
	private MonitorNotifier mNotifier = null;

	private long mForegroundScanPeriod = 1000;
	private long mBackgroundScanPeriod = 1000;
	private long mBackgroundBetweenScanPeriod = 0;
	// Scans bound from anything but an activity (the scan service) use the background periods.
	private boolean mBackground = false;

	private boolean mScanning = false;
	private BluetoothLeScanner mScanner = null;

	public static IBeaconManager getInstanceForApplication(Context context) {
		return new IBeaconManager(context);
	}

	private IBeaconManager(Context context) {
		mContext = context;
	}

	/**
	 * Throws a RuntimeException when the device has no Bluetooth LE, else says whether Bluetooth
	 * is on.
	 */
	public boolean checkAvailability() {
		if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			throw new RuntimeException("Bluetooth LE not supported by this device");
		}
		BluetoothAdapter adapter = getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/** Connects the consumer: its onIBeaconServiceConnect follows on the main thread. */
	public void bind(final IBeaconConsumer consumer) {
		if (mConsumers.contains(consumer)) {
			return;
		}
		mConsumers.add(consumer);
		mBackground = !(consumer instanceof Activity);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConsumers.contains(consumer)) {
					consumer.onIBeaconServiceConnect();
				}
			}
		});
	}

	/** Disconnects the consumer; with none left the scan stops. */
	public void unBind(IBeaconConsumer consumer) {
		mConsumers.remove(consumer);
		if (mConsumers.isEmpty()) {
			mScanning = false;
			mHandler.removeCallbacksAndMessages(null);
			stopScan();
		}
	}

	public void setForegroundScanPeriod(long p) {
		mForegroundScanPeriod = p;
	}

	public void setBackgroundScanPeriod(long p) {
		mBackgroundScanPeriod = p;
	}

	public void setBackgroundBetweenScanPeriod(long p) {
		mBackgroundBetweenScanPeriod = p;
	}

	public void setMonitorNotifier(MonitorNotifier notifier) {
		mNotifier = notifier;
	}

	/** Throws RemoteException when no consumer is bound. */
	public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
		if (mConsumers.isEmpty()) {
			throw new RemoteException("The iBeacon manager is not bound");
		}
		mRegions.add(region);
		if (!mScanning) {
			mScanning = true;
			startScan();
		}
	}

	private BluetoothAdapter getAdapter() {
		BluetoothManager bm = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		return bm == null ? null : bm.getAdapter();
	}

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			readAdvertisement(result.getScanRecord());
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			for (ScanResult result : results) {
				readAdvertisement(result.getScanRecord());
			}
		}
	};

	// One cycle: scan for the scan period, stop, and scan again after the between-scan period.
	private final Runnable mEndCycle = new Runnable() {
		@Override
		public void run() {
			stopScan();
			for (Region region : new ArrayList<Region>(mInside)) {
				if (!mSeen.contains(region)) {
					mInside.remove(region);
					if (mNotifier != null) {
						mNotifier.didExitRegion(region);
					}
				}
			}
			mSeen.clear();
			mHandler.postDelayed(mStartCycle, mBackground ? mBackgroundBetweenScanPeriod : 0);
		}
	};

	private final Runnable mStartCycle = new Runnable() {
		@Override
		public void run() {
			startScan();
		}
	};

	private void startScan() {
		BluetoothAdapter adapter = getAdapter();
		mScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		if (mScanner == null) {
			// Bluetooth is off: no scan until a region is monitored again.
			mScanning = false;
			return;
		}
		mHandler.postDelayed(mEndCycle, mBackground ? mBackgroundScanPeriod : mForegroundScanPeriod);
		mScanner.startScan(mScanCallback);
	}

	private void stopScan() {
		if (mScanner != null) {
			mScanner.stopScan(mScanCallback);
			mScanner = null;
		}
	}

	private void readAdvertisement(ScanRecord record) {
		byte[] data = record == null ? null : record.getManufacturerSpecificData(MANUFACTURER_APPLE);
		if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 2; i < 18; i++) {
			if (i == 6 || i == 8 || i == 10 || i == 12) {
				sb.append('-');
			}
			sb.append(String.format("%02x", data[i] & 0xFF));
		}
		String strUuid = sb.toString();
		int iMajor = ((data[18] & 0xFF) << 8) | (data[19] & 0xFF);
		int iMinor = ((data[20] & 0xFF) << 8) | (data[21] & 0xFF);

		for (Region region : new ArrayList<Region>(mRegions)) {
			if (!strUuid.equalsIgnoreCase(region.getProximityUuid()) || mNotifier == null) {
				continue;
			}
			mSeen.add(region);
			if (mInside.add(region)) {
				mNotifier.didEnterRegion(region);
			}
			mNotifier.didDetermineStateForRegion(MonitorNotifier.INSIDE,
					new Region(region.getUniqueId(), region.getProximityUuid(), iMajor, iMinor));
		}
	}
}
