/*
 * Starts and stops the ServiceScan service for a given Context; the constructor prepares the
 * service intent, the alarm manager and a PendingIntent for that intent, which stopping needs.
 */
package com.radiusnetworks.ibeaconreference;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenmeno.tpms.app.ServiceScan;

public class BeaconServiceUtility {

	private Context             context;
	private Intent              iService;
	private AlarmManager        alarm;
	private PendingIntent       pintent;

	public BeaconServiceUtility(Context context) {
		this.context = context;
		iService = new Intent(context, ServiceScan.class);
		alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		pintent = PendingIntent.getService(context, 0, iService, 0);
	}

	private void stopBackgroundScan(){
		// Cancels any alarm set with an equal PendingIntent, so none can start the service again
		// once it is stopped.
		alarm.cancel(pintent);		
		context.stopService(iService);
    }

	public void startBackgroundScan(){
		context.startService(iService);
    }
}
