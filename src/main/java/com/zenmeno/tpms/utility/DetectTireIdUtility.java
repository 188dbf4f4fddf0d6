/*
 * Sets a 5-character sensor id on one row, either typed into a dialog or taken from the sensor
 * whose pressure falls sharply. Both entry points call setTarget first, which saves the activity
 * and the views in fields; setDetectResult reads those fields later, when the answer comes. A
 * later call replaces the fields, so a detection still open would then write to the newer target.
 * isAlreadySet turns away an id that is already on a row, a wheel or this target.
 */
package com.zenmeno.tpms.utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.tpms.app.MainActivity;
import com.zenmeno.tpms.app.R;
import com.zenmeno.tpms.app.ServiceScan;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds the sensor id for one row, either typed by the user or taken from the sensor whose tyre
 * is being let down. The id is applied as SensorSettingUtility.setDetectResult applies a scanned
 * one. groupView holds the rows of a screen, allWheel the wheels of the 38 layout (either may be
 * null), and tvWheel, when given, is the wheel the row belongs to.
 */
public class DetectTireIdUtility {
	/** A reading this much lower than the sensor's previous one marks the tyre being let down. */
	private static final float DEFLATE_PRESSURE_DROP = 30f;

	/**
	 * Saved by setTarget and read only when a dialog button or a reading arrives, after the entry
	 * method has returned.
	 */
	private MainActivity mActivity;
	private ArrayList<View> mGroupView;
	private ArrayList<TextView> mAllWheel;
	private TextView mTvWheelId;
	private TextView mTvStatus;
	private TextView mTvWheel;

	public void detectByEnter(MainActivity activity, BaseFragment fragment, WebServiceDO.CarElementDO cedo,
			ArrayList<View> groupView, ArrayList<TextView> allWheel, TextView tvWheelId, TextView tvStatus, TextView tvWheel) {
		setTarget(activity, groupView, allWheel, tvWheelId, tvStatus, tvWheel);
		
		// The typed text is trimmed and upper-cased by setDetectResult, so "ab12c " becomes
		// "AB12C".
		final EditText etId = new EditText(activity);
		etId.setSingleLine(true);
		new AlertDialog.Builder(activity)
			.setTitle(R.string.setting_sensor_setting)
			.setView(etId)
			.setPositiveButton(R.string.confrim, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setDetectResult(etId.getText().toString());
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
	}

	public void detectByPreasure(MainActivity activity, BaseFragment fragment, WebServiceDO.CarElementDO cedo,
			ArrayList<View> groupView, ArrayList<TextView> allWheel, TextView tvWheelId, TextView tvStatus, TextView tvWheel) {
		setTarget(activity, groupView, allWheel, tvWheelId, tvStatus, tvWheel);
		
		// Holds the last pressure seen per sensor id, as given in the broadcast. It is local to
		// this call, so each detection starts with no history.
		final HashMap<String, Float> hmLastPressure = new HashMap<String, Float>();
		final ProgressDialog pdWait = new ProgressDialog(activity);
		
		final BroadcastReceiver brReading = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String strId = intent.getStringExtra(ServiceScan.BROADCAST_DATA_MAJOR);
				String strPressure = intent.getStringExtra(ServiceScan.BROADCAST_DATA_PRESSURE);
				// Ids already in use are skipped before their pressure is recorded, so they can
				// never be chosen.
				if (strId == null || strPressure == null || isAlreadySet(strId.toUpperCase())) {
					return;
				}
				float fPressure = Float.parseFloat(strPressure);
				// put returns the previous reading, so the first broadcast of an id only records
				// it. With 220 then 185 the drop is 35, which is over 30, so that id is chosen; a
				// drop of exactly 30 is not enough.
				Float fLast = hmLastPressure.put(strId, fPressure);
				if (fLast != null && fLast - fPressure > DEFLATE_PRESSURE_DROP) {
					// setDetectResult still checks the length, so a chosen id that is not 5
					// characters long gives the format toast. The dialog is closed either way.
					setDetectResult(strId);
					pdWait.dismiss();
				}
			}
		};
		
		pdWait.setTitle(R.string.setting_ill_defl_title);
		pdWait.setMessage(activity.getString(R.string.setting_ill_defl));
		pdWait.setIndeterminate(true);
		pdWait.setCancelable(true);
		pdWait.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The readings are listened to only while the dialog is up.
		pdWait.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Every way the dialog can close passes through here: a match, the cancel button
				// or Back, since it is cancelable. So the receiver is removed whichever way the
				// wait ends.
				mActivity.unregisterReceiver(brReading);
			}
		});
		// Registered just before show(), so the receiver is active exactly while the dialog can be
		// dismissed.
		activity.registerReceiver(brReading, new IntentFilter(ServiceScan.BROADCAST_ACTION));
		pdWait.show();
	}

	private void setTarget(MainActivity activity, ArrayList<View> groupView, ArrayList<TextView> allWheel,
			TextView tvWheelId, TextView tvStatus, TextView tvWheel) {
		mActivity = activity;
		mGroupView = groupView;
		mAllWheel = allWheel;
		mTvWheelId = tvWheelId;
		mTvStatus = tvStatus;
		mTvWheel = tvWheel;
	}

	/**
	 * True when a row shows this id or a wheel already carries it.
	 */
	private boolean isAlreadySet(String strId) {
		if (mGroupView != null) {
			for (View vRow : mGroupView) {
				// Each row must contain a tvWheelId view, since its text is read without a null
				// check.
				TextView tvWheelId = (TextView) vRow.findViewById(R.id.tvWheelId);
				if (tvWheelId.getText().toString().equals(strId)) {
					return true;
				}
			}
		}
		if (mAllWheel != null) {
			for (TextView tvWheel : mAllWheel) {
				// A wheel without a tire tag, or with a tag of another type, fails the instanceof
				// check and is skipped.
				Object oTire = tvWheel.getTag(R.id.WheelTireData);
				if (oTire instanceof WebServiceDO.TireElementDO
						&& strId.equals(((WebServiceDO.TireElementDO) oTire).SerialNumber)) {
					return true;
				}
			}
		}
		// The target's own id counts as well, so entering the id it already shows is reported as a
		// duplicate.
		return mTvWheelId.getText().toString().equals(strId);
	}

	private void setDetectResult(String strWheelId) {
		strWheelId = strWheelId.trim().toUpperCase();
		
		// Only a length of exactly 5 after trimming is accepted; for example " 1a2b3 " becomes
		// "1A2B3" and passes.
		if (strWheelId.length() == 5) {
			if (isAlreadySet(strWheelId)) {
				Toast.makeText(mActivity, R.string.duplicate_sensor_id, Toast.LENGTH_SHORT).show();
				return;
			}
			
			mTvStatus.setText(mActivity.getString(R.string.sensor_setting_finish));
			mTvWheelId.setText(strWheelId);
			
			if (mTvWheel != null) {
				// TireElementDO is an inner class, so it is created through a new WebServiceDO
				// instance. It replaces any earlier tag on the wheel.
				WebServiceDO.TireElementDO tedo = new WebServiceDO().new TireElementDO();
				tedo.SerialNumber = strWheelId;
				mTvWheel.setTag(R.id.WheelTireData, tedo);
				// The wheel's label becomes its WheelOrder tag, and black text marks it as set.
				mTvWheel.setText(String.valueOf(mTvWheel.getTag(R.id.WheelOrder)));
				mTvWheel.setTextColor(Color.BLACK);
			}
		} else {
			// An id of the wrong length clears the row and marks it as not set, instead of keeping
			// the old id.
			mTvWheelId.setText("");
			mTvStatus.setText(mActivity.getString(R.string.sensor_setting_non));
			Toast.makeText(mActivity, R.string.sensor_not_match_format, Toast.LENGTH_SHORT).show();
		}
	}
}
