/*
 * Starts a background beacon scan through BeaconServiceUtility whenever this receiver gets a
 * broadcast.
 */
package com.zenmeno.tpms.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.radiusnetworks.ibeaconreference.BeaconServiceUtility;

public class BootSystemUp extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BeaconServiceUtility beaconUtill = new BeaconServiceUtility(context);
		beaconUtill.startBackgroundScan();
	}

}
