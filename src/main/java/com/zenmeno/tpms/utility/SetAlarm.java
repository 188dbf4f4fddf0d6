/*
 * Schedules a repeating wake-up broadcast to AlarmUp, starting immediately and repeating every
 * given number of minutes.
 */
package com.zenmeno.tpms.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class SetAlarm {

	private Context mContext;
	
	public SetAlarm(Context context) {
		mContext = context;
	}
	
	public void checkAlarmSchedule(int iMinute) {
		Calendar cNoew = Calendar.getInstance();

		Intent intent = new Intent(mContext.getApplicationContext() , AlarmUp.class);
		// Request code 0 with the same intent yields a matching PendingIntent, so calling again
		// replaces the earlier schedule instead of adding another alarm.
		PendingIntent sender = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, intent, 0);

		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		// The interval is in int milliseconds: 5 minutes gives 1000 * 60 * 5 = 300000.
		am.setRepeating(AlarmManager.RTC_WAKEUP, cNoew.getTimeInMillis(), 1000 * 60 * iMinute, sender);
	}
	
}
