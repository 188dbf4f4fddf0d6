/*
 * A working replacement of the iBeacon library (com.radiusnetworks.ibeacon) on Android's BLE API;
 * the library is served by no registry. Receives the monitored regions' events.
 */
package com.radiusnetworks.ibeacon;

public interface MonitorNotifier {

	public static final int INSIDE = 1;

	/** The first advertisement of a monitored region was seen. */
	void didEnterRegion(Region region);

	/** A whole scan cycle passed without an advertisement of a region that was entered. */
	void didExitRegion(Region region);

	/**
	 * For each advertisement of a monitored region: INSIDE, with the region's unique id and
	 * proximity UUID and the advertising beacon's major and minor.
	 */
	void didDetermineStateForRegion(int state, Region region);
}
