/*
 * Sets up the wheel rows of a sensor-setting screen and handles the decoder's result for them.
 * Each row shows a tire serial and a status, and its behaviour depends on the detect type. A tap
 * on type 0 or 1 hands the row to DetectTireIdUtility, and a tap on type 2 launches
 * DecoderActivity for a result. A long press clears the row and removes its tire from the car. The
 * three row fields are shared: a type-2 tap stores the tapped row in them, and setDetectResult or
 * setDetectResult38 later writes the decoded id into them, so those methods rely on such a tap
 * having happened first.
 */
package com.zenmeno.tpms.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.tpms.app.DecoderActivity;
import com.zenmeno.tpms.app.GlobalParams;
import com.zenmeno.tpms.app.MainActivity;
import com.zenmeno.tpms.app.R;

import java.util.ArrayList;
import java.util.List;

public class SensorSettingUtility {
	/**
	 * Used to look up status strings, to show the format toast and to start DecoderActivity for a
	 * result.
	 */
	private MainActivity mActivity;
	/**
	 * Id and status views of the row last tapped in type-2 mode, filled in when the decode result
	 * comes back.
	 */
	private TextView mTvWheelId;
	private TextView mTvStatus;
	/**
	 * Set only by the single-block overload's type-2 tap. The list overload never assigns it, so
	 * it keeps whatever value an earlier tap left, or null.
	 */
	private TextView mTvWheel;
	
	public SensorSettingUtility(MainActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * Wires every row in mGroupView. Each row gets a number, the serial of the tire placed at that
	 * location, a status, and tap and long-press handlers that all share cedo.
	 */
	public void initialViewFunc(final BaseFragment fragment, final ArrayList<View> mGroupView, 
			final WebServiceDO.CarElementDO cedo, final int iDetectType) {
		List<String> lstArrayAlreadyId = new ArrayList<String>();
		for (int i = 0 ; i < mGroupView.size() ; i++) {
			View vWheelStatus = mGroupView.get(i);
	    	
			final TextView tvWheelId = (TextView)vWheelStatus.findViewById(R.id.tvWheelId);
			final TextView tvStatus = (TextView)vWheelStatus.findViewById(R.id.tvStatus);
			TextView tvNo = (TextView)vWheelStatus.findViewById(R.id.tvNo);
			
			// Zero-padded, 1-based row number: index 0 shows "01" and index 11 shows "12".
			tvNo.setText(String.format("%02d", i + 1));
			
			for (final WebServiceDO.TireElementDO doTire : cedo.TireList) {
				// Location is 1-based, so a tire with Location 3 fills row index 2. If several
				// tires share a location, the last one in the list sets the text.
				if (i == (doTire.Location - 1)) {
					tvWheelId.setText(doTire.SerialNumber);
					lstArrayAlreadyId.add(doTire.SerialNumber);
				}
			}
			
			// Status follows the id text: blank or whitespace-only gives the "none" string,
			// anything else gives "finish".
			if (tvWheelId.getText().toString().trim().equals("")) {
				tvStatus.setText(mActivity.getString(R.string.sensor_setting_non));
			} else {
				tvStatus.setText(mActivity.getString(R.string.sensor_setting_finish));
			}
			
			vWheelStatus.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// iDetectType is captured at setup, so changing the mode needs a new call to
	            	// this method. Types 0 and 1 pass the whole row list and null for the wheel
	            	// label, and any other value makes the tap do nothing.
	            	switch (iDetectType) {
	        		case 0:
	                	new DetectTireIdUtility().detectByPreasure(mActivity, fragment, cedo, mGroupView, 
	                			null, tvWheelId, tvStatus, null);
	                	break;
	        		case 1:
	                	new DetectTireIdUtility().detectByEnter(mActivity, fragment, cedo, mGroupView, 
	                			null, tvWheelId, tvStatus, null);
	                	break;
	        		case 2:
	        			// The row has to be remembered here because the decoded id arrives later,
	        			// through the activity result, and not from this call.
	        			mTvWheelId = tvWheelId;
	        			mTvStatus = tvStatus;
	        			Intent intent = new Intent();
	        			intent.setClass(mActivity, DecoderActivity.class);
	        			mActivity.startActivityForResult(intent, GlobalParams.ACTIVITY_RESULT_DECODE);
	        			break;
	        		default:
	        			break;
	        		}
	            }
	        });
			
			vWheelStatus.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Removes the first tire whose serial equals the row text in upper case, so a
					// serial stored with lower-case letters never matches. The break right after
					// remove is required, because going on with the for-each over the modified
					// list would throw ConcurrentModificationException.
					for (WebServiceDO.TireElementDO tedo : cedo.TireList) {
						if (tedo.SerialNumber.equals(tvWheelId.getText().toString().toUpperCase())) {
							cedo.TireList.remove(tedo);
							break;
						}
					}
					
					// The row is cleared even when no tire matched.
					tvWheelId.setText("");
					tvStatus.setText(mActivity.getString(R.string.sensor_setting_non));
					view.invalidate();
					
					// Returning true consumes the long press, so the tap handler does not also
					// run.
					return true;
				}
			});
		}
	}
	
	/**
	 * Wires one detection block. The tire comes from the block's tag instead of a location search,
	 * and the matching wheel label tvWheel is updated alongside the block. lstAllWheel goes to the
	 * detectors in place of a row list.
	 */
	public void initialViewFunc(final BaseFragment fragment, final View vDetectBlock, final int iDetectType, final WebServiceDO.CarElementDO cedo, 
			final TextView tvWheel, final ArrayList<TextView> lstAllWheel) {
		final TextView tvWheelId = (TextView)vDetectBlock.findViewById(R.id.tvWheelId);
		final TextView tvStatus = (TextView)vDetectBlock.findViewById(R.id.tvStatus);
		TextView tvNo = (TextView)vDetectBlock.findViewById(R.id.tvNo);
		
		// The tag must be null or a TireElementDO; any other type makes this cast throw.
		WebServiceDO.TireElementDO tedo = (WebServiceDO.TireElementDO)vDetectBlock.getTag();
		
		if (tedo != null) {
			tvWheelId.setText(tedo.SerialNumber);
		} else { 
			tvWheelId.setText(""); 
		}
		
		if (tvWheelId.getText().toString().trim().equals("")) {
			tvStatus.setText(mActivity.getString(R.string.sensor_setting_non));
		} else {
			tvStatus.setText(mActivity.getString(R.string.sensor_setting_finish));
		}
		
		vDetectBlock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	switch (iDetectType) {
        		case 0:
        			new DetectTireIdUtility().detectByPreasure(mActivity, fragment, cedo, null, 
            				lstAllWheel, tvWheelId, tvStatus, tvWheel);
                	break;
        		case 1:
        			new DetectTireIdUtility().detectByEnter(mActivity, fragment, cedo, null, 
            				lstAllWheel, tvWheelId, tvStatus, tvWheel);
                	break;
        		case 2:
        			mTvWheelId = tvWheelId;
        			mTvStatus = tvStatus;
        			// Also remembering the wheel label lets setDetectResult mark that wheel once
        			// an id is decoded.
        			mTvWheel = tvWheel;
        			Intent intent = new Intent();
        			intent.setClass(mActivity, DecoderActivity.class);
        			mActivity.startActivityForResult(intent, GlobalParams.ACTIVITY_RESULT_DECODE);
        			break;
        		default:
        			break;
        		}
            }
        });
		
		vDetectBlock.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				for (WebServiceDO.TireElementDO tedo : cedo.TireList) {
					if (tedo.SerialNumber.equals(tvWheelId.getText().toString().toUpperCase())) {
						cedo.TireList.remove(tedo);
						break;
					}
				}
				
				// Undoes what setDetectResult does to the label: it drops the tire data tag and
				// greys the text instead of setting it black.
				tvWheel.setTag(R.id.WheelTireData, null);
				tvWheel.setTextColor(Color.GRAY);
				tvWheelId.setText("");
				tvStatus.setText(mActivity.getString(R.string.sensor_setting_non));
				
				return true;
			}
		});
		
        vDetectBlock.invalidate();
	}
	
	/**
	 * Accepts only a non-blank, exactly 5-character decoder result. If any row already shows that
	 * id, in either letter case, it warns and returns with nothing changed. Any other result clears
	 * the pending row and reports a format error.
	 */
	public void setDetectResult(Intent data, ArrayList<View> mGroupView, Context context) {
		final String strWheelId = data.getStringExtra(GlobalParams.BUNDLE_DECODE_RESULT);
		
		// Length is checked on the untrimmed string, so "1a2b3" passes while "1A2B" and "1A2B3 "
		// both fail.
		if (!strWheelId.trim().equals("") && strWheelId.length() == 5) {
			for (int i = 0 ; i < mGroupView.size() ; i++) {
				TextView tvWheelId = (TextView)mGroupView.get(i).findViewById(R.id.tvWheelId);
				// Every row is compared, including the pending one, so decoding the id that row
				// already shows also counts as a duplicate.
				if (tvWheelId.getText().toString().equalsIgnoreCase(strWheelId)) {
					Toast.makeText(context, R.string.duplicate_sensor_id, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
	    	mTvStatus.setText(mActivity.getString(R.string.sensor_setting_finish));
			
			// Stored in upper case, which is the form the long-press handler compares against.
			mTvWheelId.setText(strWheelId.toUpperCase());
			
			if (mTvWheel != null) {
				WebServiceDO doWeb = new WebServiceDO();
				// TireElementDO is an inner class, so an enclosing WebServiceDO instance is needed
				// to create it. Only SerialNumber is set, and the tire is attached to the label
				// tag rather than added to cedo.TireList.
				WebServiceDO.TireElementDO tedo = doWeb.new TireElementDO();
				tedo.SerialNumber = strWheelId.toUpperCase();
				
				mTvWheel.setTag(R.id.WheelTireData, tedo);
				// The label's text is replaced by its WheelOrder tag value.
				mTvWheel.setText(String.valueOf(mTvWheel.getTag(R.id.WheelOrder)));
				mTvWheel.setTextColor(Color.BLACK);
			}
        } else {
        	// A malformed result also wipes any id the pending row showed before.
        	mTvWheelId.setText("");
        	mTvStatus.setText(mActivity.getString(R.string.sensor_setting_non));
        	Toast.makeText(mActivity, R.string.sensor_not_match_format, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Works like setDetectResult, except that the duplicate check reads each TextView in
	 * mWheelView directly instead of finding tvWheelId inside row views.
	 */
	public void setDetectResult38(Intent data, ArrayList<TextView> mWheelView, Context context) {
		final String strWheelId = data.getStringExtra(GlobalParams.BUNDLE_DECODE_RESULT);
		
		if (!strWheelId.trim().equals("") && strWheelId.length() == 5) {
			for (int i = 0 ; i < mWheelView.size() ; i++) {
				TextView tvWheelId = mWheelView.get(i);
				if (tvWheelId.getText().toString().equalsIgnoreCase(strWheelId)) {
					Toast.makeText(context, R.string.duplicate_sensor_id, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
	    	mTvStatus.setText(mActivity.getString(R.string.sensor_setting_finish));
			
			mTvWheelId.setText(strWheelId.toUpperCase());
			
			if (mTvWheel != null) {
				WebServiceDO doWeb = new WebServiceDO();
				WebServiceDO.TireElementDO tedo = doWeb.new TireElementDO();
				tedo.SerialNumber = strWheelId.toUpperCase();
				
				mTvWheel.setTag(R.id.WheelTireData, tedo);
				mTvWheel.setText(String.valueOf(mTvWheel.getTag(R.id.WheelOrder)));
				mTvWheel.setTextColor(Color.BLACK);
			}
        } else {
        	mTvWheelId.setText("");
        	mTvStatus.setText(mActivity.getString(R.string.sensor_setting_non));
        	Toast.makeText(mActivity, R.string.sensor_not_match_format, Toast.LENGTH_SHORT).show();
        }
	}
}
