/*
 * On each broadcast it receives, trims old entries from Log.csv in the app's private data
 * directory, using the record interval that ReadStoreManager holds.
 */
package com.zenmeno.tpms.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garsalix.Utility.LogFileHandler;

import java.io.File;

public class AlarmUp extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Alarm", "Receive Alarm");
		File fileLog = new File("/data/data/" + context.getPackageName() + "/Log.csv");
		LogFileHandler lfh = new LogFileHandler();
		
	
		// Any exception from getting the manager or trimming the file is only printed, so the
		// receiver still returns normally.
		try {
			ReadStoreManager rsm = ReadStoreManager.getInstance(context);
			lfh.removeOldLogData(context, fileLog, rsm.getRecordIntervalTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
