/*
 * A working replacement of the iBeacon library (com.radiusnetworks.ibeacon) on Android's BLE API;
 * the library is served by no registry. An object that binds to IBeaconManager.
 */
package com.radiusnetworks.ibeacon;

public interface IBeaconConsumer {

	/** Called once IBeaconManager.bind has connected the consumer; monitoring may start here. */
	void onIBeaconServiceConnect();
}
