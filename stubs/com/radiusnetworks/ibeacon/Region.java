/*
 * A working replacement of the iBeacon library (com.radiusnetworks.ibeacon) on Android's BLE API;
 * the library is served by no registry. A region: beacons of one proximity UUID (lower case, with
 * dashes), named by a unique id.
 */
package com.radiusnetworks.ibeacon;

public class Region {

	private final String mUniqueId;
	private final String mProximityUuid;
	private final int mMajor;
	private final int mMinor;

	public Region(String uniqueId, String proximityUuid, int major, int minor) {
		mUniqueId = uniqueId;
		mProximityUuid = proximityUuid;
		mMajor = major;
		mMinor = minor;
	}

	public String getUniqueId() {
		return mUniqueId;
	}

	public String getProximityUuid() {
		return mProximityUuid;
	}

	public int getMajor() {
		return mMajor;
	}

	public int getMinor() {
		return mMinor;
	}
}
