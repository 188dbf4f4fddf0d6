/*
 * Settings screen for a single car, built by getInsatnce, which stores the car's CarElementDO in
 * the fragment arguments; every handler reads that car back from there. initialView wires each
 * settings row. The ringtone row starts a system picker whose result returns to onActivityResult
 * under request code 5. The record-interval row saves through ReadStoreManager and reschedules
 * alarms. Several buttons open other setting fragments, and the car's numeric CarType chooses
 * among the per-layout wheel-adjust and sensor-setting fragments. On the back key,
 * onFragmentKeyDown hands the argument car to the activity and the store before leaving.
 */
package com.zenmeno.tpms.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.SetAlarm;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Everything here reads the car from the arguments bundle, so an instance made with the plain
 * constructor has no car and getArguments() is null.
 */
public class FragmentSetting extends BaseFragment{

	/**
	 * Stores the car as a Serializable argument under GlobalParams.BUNDLE_CAR_ELEMENT_DO, the key
	 * that initialView, onFragmentKeyDown and onActivityResult read back.
	 */
	public static FragmentSetting getInsatnce(CarElementDO cdo){
		FragmentSetting fragment = new FragmentSetting();
		Bundle bundle = new Bundle();
		bundle.putSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO, cdo);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected void onFragmentResume() {
		// Runs on every resume, so the action bar title is restored after returning from a child
		// fragment.
		mActivity.setCustomActionBarTitle(R.string.setting_title);
	}

	@Override
	protected boolean onFragmentKeyDown() {
		// This is the same argument car the alert switch writes AlertStatus into; no other step in
		// this class saves that flag.
		CarElementDO doCarElement = (CarElementDO)getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		// The car is pushed to the activity and saved through setMonitorCarData before
		// goBackFragment, so both hold the current values when the previous screen shows.
		mActivity.updateCarData(doCarElement);

		//update user car data
		ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);	
		rsm.setMonitorCarData(doCarElement);
		goBackFragment();
		return true;
	}
	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// A null root means the layout's root layout params are not resolved against container.
		View vParent = inflater.inflate(R.layout.fragment_setting, null);
		
		//Force to set the portrait orientation
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
 		return vParent;
	}

	@Override
	protected void initialView(View vParent) {

		// Shows the settings illustration each time the view is initialized.
		mActivity.showIllustration(R.drawable.illustration_4, GlobalParams.Illustration_4);
		// Bundle, car and store are final so the anonymous listeners below can capture them.
		final Bundle bundle = getArguments();
		final CarElementDO cedo = (CarElementDO)bundle.getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		final ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);	
		//------------Set the voice alert-----------------//
		RelativeLayout mRl = (RelativeLayout) vParent.findViewById(R.id.rlHintVoice);

		mRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The stored voice entry for this car id is fetched before the picker opens; the
				// Ring test below then uses a car read again from the arguments.
				rsm.getVoice(cedo.CarId);
				CarElementDO cedo = (CarElementDO)bundle.getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
				// Both branches open the same notification-tone picker with request code 5 and
				// differ only in the preselected tone: the saved Ring string parsed as a URI, or
				// null so nothing is preselected.
				if(cedo.Ring!=null){
					Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, mActivity.getString(R.string.setting_select_tone));
					Uri oldUri = Uri.parse(cedo.Ring);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,oldUri);
					// Request code 5 is the value onActivityResult matches to handle the picked
					// tone.
					mActivity.startActivityForResult(intent, 5);
				}else{
					Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, mActivity.getString(R.string.setting_select_tone));
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
					mActivity.startActivityForResult(intent, 5);
				}
			}
		});

		//Record the monitor value interval
		final TextView tvRecordInterval = (TextView)vParent.findViewById(R.id.tvRecordInterval);
		// Label is the stored interval followed by the unit string.
		tvRecordInterval.setText(rsm.getRecordIntervalTime()+getString(R.string.setting_record_interval_unit));
		RelativeLayout rlRecordInterval = (RelativeLayout)vParent.findViewById(R.id.rlRecordInterval);
		rlRecordInterval.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(R.string.note_title);
				// The dialog items come from R.array.record_interval_time, so which indexes the
				// same array read again inside the handler.
				builder.setItems(R.array.record_interval_time, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {

				    	String [] record_time = getResources().getStringArray(R.array.record_interval_time);
				    	// Each array entry must be a plain integer string; an entry "10" gives 10,
				    	// while a non-numeric entry would throw NumberFormatException.
				    	int iSelectTime = Integer.parseInt(record_time[which]);
						rsm.setRecordIntervalTime(iSelectTime);
						// The label is refreshed from the store's read-back, not from iSelectTime,
						// so it shows the stored value.
						tvRecordInterval.setText(rsm.getRecordIntervalTime()+getString(R.string.setting_record_interval_unit));
						SetAlarm sa = new SetAlarm(mActivity);
						// The alarm schedule is checked again with the new interval so periodic
						// recording follows the choice.
						sa.checkAlarmSchedule(rsm.getRecordIntervalTime());
						
				    	dialog.dismiss();
				    }
				});
				builder.show();
			}
		});
		
		//Go to wheel monitor setting fragment
		Button btnWheelSetting =(Button)vParent.findViewById(R.id.btnWheelSetting);
		btnWheelSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The wheel monitor setting screen receives the same car object.
				FragmentWheelMonitorSetting fragment = FragmentWheelMonitorSetting.getInstance(cedo);
				changeAddFragment(fragment);
			}
		});
		
		//Go to sensor setting fragment
		Button btnSensorSetting =(Button)vParent.findViewById(R.id.btnSensorSetting);
		btnSensorSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only the method chooser opens here; the sensor fragment is picked after the user
				// selects an item.
				showDetectSensorMethod(cedo);
			}
		});
		
		//Show Car Setting Fragment
		Button btnCarSetting =(Button)vParent.findViewById(R.id.btnCarSetting);
		btnCarSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FragmentCarSetting fragment = FragmentCarSetting.getInstance(cedo);
				changeAddFragment(fragment);
			}
		});
		
		//Go to ajust wheel position
		Button btnAdjuestWheelSetting =(Button)vParent.findViewById(R.id.btnAdjustWheelSetting);
		btnAdjuestWheelSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The adjustment screen depends on the car's CarType; see adjustWheelPosition.
				adjustWheelPosition(cedo);
			}
		});
		
		//Go to about fragment
		Button btnAbout =(Button)vParent.findViewById(R.id.btnAbout);
		btnAbout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FragmentAbout fragment = FragmentAbout.getInstance();
				changeAddFragment(fragment);
			}
		});
		
		// Setting Voice Learning
		Button btnVoiceControllerSettingLearning = (Button) vParent.findViewById(R.id.btnVoiceControllerSettingLearning);
			btnVoiceControllerSettingLearning.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The learning screen is added first, then an info dialog is shown over it,
					// using the same string as title and message and a single confirm button that
					// only dismisses.
					FragmentVoiceLearning fragment = FragmentVoiceLearning.getInstance(cedo);
					changeAddFragment(fragment);
					
					showDefaultDialog(Gravity.NO_GRAVITY, R.string.setting_voice_controller_setting_learning, R.string.setting_voice_controller_setting_learning, 
							R.string.confrim, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, 0, null).show();
				}
			});
		
		//Controller Setting (Voice Controller)
		Button btnVoiceControllerSetting = (Button) vParent.findViewById(R.id.btnVoiceControllerSetting);
		btnVoiceControllerSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// Same pattern as the learning button: open the controller screen, then show
					// the dongle note with a confirm button.
					FragmentVoiceController fragment = FragmentVoiceController.getInstance(cedo);
					changeAddFragment(fragment);
					
					showDefaultDialog(Gravity.NO_GRAVITY, R.string.setting_ill_voice_dongle_title, R.string.setting_ill_voice_dongle, 
										R.string.confrim, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, 0, null).show();
					
				}
		});
		
		//Tire pressure Alert Switch on or off
		final TextView tvHintSwitchTitle =(TextView) vParent.findViewById(R.id.tvHintSwitchTitle);
		Switch swSwitch = (Switch) vParent.findViewById(R.id.swSwitch);
		// The stored state is applied before the change listener is attached, so this initial
		// setChecked does not run the listener.
		swSwitch.setChecked(cedo.AlertStatus); 
		if(cedo.AlertStatus){
			// Title reads as the hint text followed by the on or off word in parentheses.
			tvHintSwitchTitle.setText(new StringBuilder().append(mActivity.getString(R.string.setting_hint_switch)).append("(").append(mActivity.getString(R.string.switch_on)).append(")").toString());
		}else{
			tvHintSwitchTitle.setText(new StringBuilder().append(mActivity.getString(R.string.setting_hint_switch)).append("(").append(mActivity.getString(R.string.switch_off)).append(")").toString());
		}
		
		((Switch)vParent.findViewById(R.id.swSwitch)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the in-memory car flag changes here, and the title is rebuilt to match.
				cedo.AlertStatus = isChecked;
				if(isChecked){
					tvHintSwitchTitle.setText(new StringBuilder().append(mActivity.getString(R.string.setting_hint_switch)).append("(").append(mActivity.getString(R.string.switch_on)).append(")").toString());
				}else{					
					tvHintSwitchTitle.setText(new StringBuilder().append(mActivity.getString(R.string.setting_hint_switch)).append("(").append(mActivity.getString(R.string.switch_off)).append(")").toString());
				}
			}
		});

		Button btnSendSetting = (Button) vParent.findViewById(R.id.btnSendSetting);
		btnSendSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try{
					// The log is read from the app's private data directory by package name; any
					// exception from sending is printed and ignored.
					File fileLog = new File("/data/data/" + mActivity.getPackageName() + "/Log.csv");
					sendAttachmentFile(fileLog);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		//Scan second
		final Button btnScanSecond = (Button) vParent.findViewById(R.id.btnScanSecond);
		// The button shows the stored scan timer; each click shows whatever value setScanTimer
		// returns.
		btnScanSecond.setText(String.valueOf(rsm.getScanTimer()));
		((Button)vParent.findViewById(R.id.btnScanSecond)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				((Button)view).setText(String.valueOf(rsm.setScanTimer()));
				
			}
		});
		//Cehck show ringtone setting
		checkRingtonSet(vParent, cedo);
	}

	//Method:This method is set log file to sent
		public void sendAttachmentFile(File fileFrom){
			try
			{
				// Only the single TpmsLog directory is created under external storage; mkdir does
				// not create missing parents.
				File fileToDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TpmsLog");
				if(!fileToDir.exists()){
					fileToDir.mkdir();
				}

				// The copy always writes Log.csv inside the directory, replacing an earlier copy.
				copyFile(fileFrom, fileToDir);

				// The path is built from the same fixed name copyFile writes.
				String filePath = fileToDir.getAbsolutePath()+"/Log.csv";
				if(filePath != null) 
				{
					// Plain-text send intent with an empty recipient and body; the subject is
					// "TPMS Log " followed by the current time.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");

					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "TPMS Log " +
							new StringBuilder(DateFormat.format("yyyy-MM-dd hh:mm:ss", new java.util.Date())).toString());
					intent.putExtra(android.content.Intent.EXTRA_TEXT, "");

					File file = new File(filePath);
					// A toast warns when the copied file is missing or unreadable.
					if (!file.exists() || !file.canRead()) 
					{
						Toast.makeText(mActivity, "Attachment Error", Toast.LENGTH_SHORT).show();
					}
					Uri uri = Uri.parse("file://" + file);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(intent, "Send email..."));
				}
			}
			catch(Exception ex)
			{
				// Any failure, such as the source log not existing when copyFile opens it, ends
				// here with the no-log-data toast.
				showBaseToast(R.string.no_log_data);
				ex.printStackTrace();
			}
		}
		/*****************************************************************
		 * Copy the log file
		 * @param fileFrom : from original file
		 * @param FileTo : to destination path
		 * @return boolean : whether the file has been copied
		 * @throws Exception
		*****************************************************************/
		private boolean copyFile(File fileFrom ,File FileTo) throws Exception
		{
				// Copies in 1024-byte chunks until read returns -1; the destination name is always
				// Log.csv inside FileTo, and errors propagate to the caller.
				InputStream in = new FileInputStream(fileFrom);
				OutputStream out = new FileOutputStream(FileTo+"/Log.csv");

				byte[] buffer = new byte[1024];
				int read;
				while((read = in.read(buffer)) != -1){
					out.write(buffer, 0, read);
				}
				in.close();

				out.flush();
				out.close();

			// Returns true once every byte has been written.
			return true;
		}

		/*****************************************************************
		 * Check the ring tone to set correctly or not
		 * @param vParent : Parent view for View Holder
		*****************************************************************/
		private void checkRingtonSet(View vParent,CarElementDO cedo){
			// The label depends only on whether cedo.Ring is null; the getVoice result is not used
			// for it.
			ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
			rsm.getVoice(cedo.CarId);
			if(cedo.Ring==null){
				((TextView) vParent.findViewById(R.id.tvHintVoice)).setText(R.string.ringtone_set);
			}else{
				((TextView) vParent.findViewById(R.id.tvHintVoice)).setText(R.string.ringstone_setting);
			}
		}
		
		/*****************************************************************
		 * Go to the wheel position adjustment for the car type
		*****************************************************************/
		public void adjustWheelPosition(final CarElementDO cedo){
			// CarType is matched against exact codes 2.0, 3.1, 3.2, 4.0, 6.1, 6.2 and 38.0; any
			// other value opens no fragment, but the note below is still shown.
			if (cedo.CarType == 2.0){
				FragmentWheelAdjust2 fragment = FragmentWheelAdjust2.getInstance(cedo);
				changeAddFragment(fragment);
			}else if (cedo.CarType == 3.1){
				FragmentWheelAdjust3_1 fragment = FragmentWheelAdjust3_1.getInstance(cedo);
				changeAddFragment(fragment);
			}else if(cedo.CarType == 3.2){
				FragmentWheelAdjust3_2 fragment = FragmentWheelAdjust3_2.getInstance(cedo);
				changeAddFragment(fragment);
			}else if(cedo.CarType == 4.0){
				FragmentWheelAdjust4 fragment = FragmentWheelAdjust4.getInstance(cedo);
				changeAddFragment(fragment);
			}else if(cedo.CarType == 6.1){
				FragmentWheelAdjust6_1 fragment = FragmentWheelAdjust6_1.getInstance(cedo);
				changeAddFragment(fragment);
			}else if(cedo.CarType == 6.2){
				FragmentWheelAdjust6_2 fragment = FragmentWheelAdjust6_2.getInstance(cedo);
				changeAddFragment(fragment);
			}else if(cedo.CarType == 38.0){
				FragmentWheelAdjust38 fragment = FragmentWheelAdjust38.getInstance(cedo);
				changeAddFragment(fragment);
			}
			
			// Type 38.0 gets its own exchange note, and every other type gets
			// setting_ill_exchange_6.
			if(cedo.CarType == 38.0){
				showDefaultDialog(Gravity.NO_GRAVITY, R.string.note_title, R.string.setting_ill_exchange_38, 
						R.string.confrim, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
				}, 0, null).show();
			}else{
				showDefaultDialog(Gravity.NO_GRAVITY, R.string.note_title, R.string.setting_ill_exchange_6, 
					R.string.confrim, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
			}, 0, null).show();
			}
		}
		/*****************************************************************
		 * Show the detect Sensor method
		*****************************************************************/
		public void showDetectSensorMethod(final CarElementDO cedo){
			// Item positions 0, 1 and 2 of R.array.dialog_sensor_learn_method_array select the
			// learning method.
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle(R.string.dilaog_sensor_learn_method);
			builder.setItems(R.array.dialog_sensor_learn_method_array, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
					// Position 0 shows the deflation info dialog, 1 the ID-entry illustration and
					// 2 the QR illustration; nothing else happens here for other positions.
					switch(which){
						case 0:
							showDefaultDialog(Gravity.NO_GRAVITY, R.string.setting_ill_defl_title, R.string.setting_ill_defl, 
									R.string.confrim, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
								}
							}, 0, null).show();
						break;
					
					case 1:
						
						mActivity.showIllustration(R.drawable.illustration_enter_id, GlobalParams.Illustration_ID);
						
						break;
						
					case 2:
						mActivity.showIllustration(R.drawable.illustration_enter_qr, GlobalParams.Illustration_QR);
					break;
				}
					// The sensor fragment for the car's CarType is added with which, so it
					// receives the method chosen; an unmatched type adds none.
					if(cedo.CarType == 2.0){
						FragmentSensorSetting2 fragment = FragmentSensorSetting2.getInstance(cedo, which);
						changeAddFragment(fragment);
					}else if(cedo.CarType == 4.0){
						FragmentSensorSetting4 fragment = FragmentSensorSetting4.getInstance(cedo, which);
						changeAddFragment(fragment);
					}else if(cedo.CarType == 3.1){
						FragmentSensorSetting3_1 fragment = FragmentSensorSetting3_1.getInstance(cedo, which);
						changeAddFragment(fragment);
					}else if(cedo.CarType == 3.2){
						FragmentSensorSetting3_2 fragment = FragmentSensorSetting3_2.getInstance(cedo, which);
						changeAddFragment(fragment);
					}else if(cedo.CarType == 6.1){
						FragmentSensorSetting6_1 fragment = FragmentSensorSetting6_1.getInstance(cedo, which);
						changeAddFragment(fragment);
					}else if(cedo.CarType == 6.2){
						FragmentSensorSetting6_2 fragment = FragmentSensorSetting6_2.getInstance(cedo, which);
						changeAddFragment(fragment);
					}else if(cedo.CarType == 38.0){
						FragmentSensorSetting38 fragment = FragmentSensorSetting38.getInstance(cedo, which);
						changeAddFragment(fragment);
					}
					// The chooser closes after the next screen is added.
					dialog.dismiss();
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Request code 5 must match the code used when the ring tone picker is started in
			// initialView.
			if(resultCode == Activity.RESULT_OK){
				// Code 5 identifies the ringtone picker; a RESULT_OK with a null picked URI means
				// the user chose no tone.
				if(requestCode==5){
					// The picker returns the chosen tone URI in EXTRA_RINGTONE_PICKED_URI.
					Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					Bundle bundle = getArguments();
					if(uri!=null){

						CarElementDO cedo = (CarElementDO) bundle.getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);			
						ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
						// The tone is saved per car id, copied into Ring, the label refreshed, and
						// then the car is handed to the activity through uploadOtherCarSettings.
						rsm.setVoiceHint(cedo.CarId, uri.toString());

						cedo.Ring = uri.toString();
						checkRingtonSet(getView(),cedo);

						uploadOtherCarSettings(uri, cedo);

					}else{
						// With no tone, Ring is cleared in the object and the store and the label
						// is refreshed; this branch does not call updateCarData.
						CarElementDO cedo = (CarElementDO) bundle.getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
						cedo.Ring = null;
						ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
						rsm.setVoiceHint(cedo.CarId, null);

						checkRingtonSet(getView(),cedo);
					}
				}
			}
		}
		
		public void uploadOtherCarSettings(Uri uri, CarElementDO mCEDO){
			// Ring is set from the URI again before the car is serialized with Gson and passed to
			// the activity's updateCarData.
			mCEDO.Ring = uri.toString();
			Gson gson = new Gson();
			gson.toJson(mCEDO);
			mActivity.updateCarData(mCEDO);
		}
}
