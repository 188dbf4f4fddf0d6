/*
 * Edits one car's display units, pressure limits and temperature values. The car object is passed
 * in through the fragment arguments. initialView reads that object, fills the unit labels, builds
 * range bars for front and rear pressure and seek bars for front and rear temperature, and wires
 * listeners that write accepted values straight back into the object. The unit dialogs and the
 * restore button change the object and then call initialView again, so every label is redrawn in
 * the new units. On the key event the object is saved through ReadStoreManager, handed to the
 * activity, and the fragment returns to the previous screen.
 */
package com.zenmeno.tpms.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garsalix.Utility.RangeSeekBar;
import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.UnitConverter;
import com.zenmeno.tpms.utility.WebServiceDO;

public class FragmentWheelMonitorSetting extends BaseFragment {
	
	/**
	 * Stores the car object as a Serializable under BUNDLE_CAR_ELEMENT_DO. Every other method here
	 * reads it back from the arguments by that key, so the arguments must be set before the view
	 * is built.
	 */
	public static FragmentWheelMonitorSetting getInstance(WebServiceDO.CarElementDO cdo) {
		final FragmentWheelMonitorSetting fragment = new FragmentWheelMonitorSetting();
		Bundle bundle = new Bundle();
		bundle.putSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO, cdo);
		fragment.setArguments(bundle);
		return fragment; 
	}	

	@Override
	protected void onFragmentResume() {
		mActivity.setCustomActionBarTitle(R.string.monitor_title);
	}

	/**
	 * Treats the key press as save-and-leave: the object is persisted, pushed to the activity,
	 * confirmed by a toast and the fragment is popped. Returning true reports the key as handled.
	 */
	@Override
	protected boolean onFragmentKeyDown() {
		final WebServiceDO.CarElementDO cedo = (WebServiceDO.CarElementDO) getArguments()
				.getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		
		ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
		rsm.setMonitorCarData(cedo);
		
		mActivity.updateCarData(cedo);
        
		showBaseToast(mActivity.getString(R.string.save_data_notice));
		
		goBackFragment();
		return true;
	}

	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View vParent = inflater.inflate(R.layout.fragment_wheel_monitor_setting, null);
		
		return vParent;
	}

	/**
	 * Can run many times on the same view, because the unit dialogs and the restore button call it
	 * again, so every step here must tolerate being repeated.
	 */
	@Override
	protected void initialView(final View vParent) {
		final WebServiceDO.CarElementDO cedo = (WebServiceDO.CarElementDO) getArguments()
				.getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);

		
		final TextView tvTempSetting = (TextView) vParent.findViewById(R.id.tvTempSetting);
		// Cases 1 and 2 only write back the value already present, and unit values outside 1 and 2
		// are left as they are.
		switch (cedo.TemperatureUnit) {
		case 1:
			tvTempSetting.setText("˚C");
			cedo.TemperatureUnit = 1;
			break;
		case 2:
			tvTempSetting.setText("˚F");
			cedo.TemperatureUnit = 2;
			break;
		default:
			break;
		}
		
		// This line decides the final label: any unit other than 1, including an unrecognised
		// value such as 0, shows ˚F.
		tvTempSetting.setText(cedo.TemperatureUnit==1?"˚C":"˚F");
		
		final RelativeLayout rlTempUnit = (RelativeLayout) vParent.findViewById(R.id.rlTempUnit);
		rlTempUnit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTempDialog(vParent, tvTempSetting, cedo);
			}
		});

		final TextView tvPreasureSetting = (TextView) vParent.findViewById(R.id.tvPreasureSetting);
		// An unrecognised pressure unit leaves the label with whatever text the layout gives it.
		switch (cedo.TirePressureUnit) {
		case 1:
			tvPreasureSetting.setText("kPa");
			cedo.TirePressureUnit = 1;
			break;
		case 2:
			tvPreasureSetting.setText("psi");
			cedo.TirePressureUnit = 2;
			break;
		case 3:
			tvPreasureSetting.setText("Bar");
			cedo.TirePressureUnit = 3;
			break;
		case 4:
			tvPreasureSetting.setText("Kg/cm²");
			cedo.TirePressureUnit = 4;
			break;
		default:
			break;
		}				

		final RelativeLayout rlPreasureUnit = (RelativeLayout) vParent.findViewById(R.id.rlPreasureUnit);
		rlPreasureUnit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPresureDialog(vParent, tvPreasureSetting, cedo);
			}
		});		
		

		final LinearLayout llFrontPreasureValue = (LinearLayout) vParent.findViewById(R.id.llFrontPreasureValue);
		// Cleared first because initialView repeats after a unit change or restore; without this
		// each redraw would stack another range bar in the container.
		llFrontPreasureValue.removeAllViews();
		final TextView tvFrontMin = (TextView) vParent.findViewById(R.id.tvFrontMin);
		final TextView tvFrontMax = (TextView) vParent.findViewById(R.id.tvFrontMax);
		// The bar spans 0 to 1500 for every car type, and the narrower limits that depend on
		// CarType are enforced in the listener below.
		final RangeSeekBar<Float> sbFrontPresureRange = new RangeSeekBar<Float>(0f, 1500f, mActivity);
		tvFrontMin.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, cedo.FrontTireMinPressure));
		tvFrontMax.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, cedo.FrontTireMaxPressure));
		sbFrontPresureRange.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
				int iMinValue;
				float fMinValue;				
				// Car types below 6 get a minimum cap of 250, a maximum floor of 280 and a maximum
				// ceiling of 640. Other types get 760, 790 and no ceiling beyond the bar's own
				// 1500.
				if (cedo.CarType < 6){
					iMinValue = 250;
					fMinValue = 250f;
				}
				else{
					iMinValue = 760;
					fMinValue = 760f;
				}
				float fMaxTopValue;
				if (cedo.CarType < 6)
					fMaxTopValue = 640f;
				else
					fMaxTopValue = 1500f;
				
				int iMaxBottomValue;					
				float fMaxBottom;
				if (cedo.CarType < 6){
					iMaxBottomValue = 280;				
					fMaxBottom = 280f;
				}
				else{
					iMaxBottomValue = 790;					
					fMaxBottom = 790f;
				}

				// A minimum above the cap is snapped back and only shown, not stored, so
				// FrontTireMinPressure keeps its earlier value. For example, a type 3 car dragged
				// to 300 snaps to 250.
				if (minValue>iMinValue){
					sbFrontPresureRange.setSelectedMinValue(fMinValue);
					tvFrontMin.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, fMinValue));
				}
				else{
					cedo.FrontTireMinPressure = minValue;
					tvFrontMin.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, minValue));
				}
				// For small types the maximum is held within 280..640 (700 snaps to 640, 200 snaps
				// to 280), and for the rest it is held at or above 790. Only values inside the
				// allowed range reach FrontTireMaxPressure.
				if(cedo.CarType < 6){
					if (maxValue<iMaxBottomValue){
						sbFrontPresureRange.setSelectedMaxValue(fMaxBottom);					
						tvFrontMax.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, fMaxBottom));
					}
					else if(maxValue>fMaxTopValue) {
						sbFrontPresureRange.setSelectedMaxValue(fMaxTopValue);
						tvFrontMax.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, fMaxTopValue));
					}
					else{
						cedo.FrontTireMaxPressure = maxValue;
						tvFrontMax.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, maxValue));
					}
				}
				else{
					if (maxValue<iMaxBottomValue){
						sbFrontPresureRange.setSelectedMaxValue(fMaxBottom);					
						tvFrontMax.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, fMaxBottom));
					}
					else{
						cedo.FrontTireMaxPressure = maxValue;
						tvFrontMax.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, maxValue));
					}
				}
			}
		});
		// Thumbs are placed from the stored limits after the listener has been attached.
		sbFrontPresureRange.setSelectedMinValue(cedo.FrontTireMinPressure);
		sbFrontPresureRange.setSelectedMaxValue(cedo.FrontTireMaxPressure);
		llFrontPreasureValue.addView(sbFrontPresureRange);
		
		
		final SeekBar sbFrontTemp = (SeekBar) vParent.findViewById(R.id.sbFrontTemp);
		final TextView tvFrontTemp = (TextView) vParent.findViewById(R.id.tvFrontTemp);
		// Progress encodes the temperature as (temp − 60) × 5 for types below 6 and × 2 otherwise,
		// so 80 gives 100 and 100 gives 80, matching the inverse in onProgressChanged.
		if(cedo.CarType < 6){
			tvFrontTemp.setText(UnitConverter.toTargetTemperatureUnitStringWithUnit(cedo, cedo.FrontTemperature));
			sbFrontTemp.setProgress(Math.round(cedo.FrontTemperature - 60)*5);
		}else{
			tvFrontTemp.setText(UnitConverter.toTargetTemperatureUnitStringWithUnit(cedo, cedo.FrontTemperature));
			sbFrontTemp.setProgress(Math.round(cedo.FrontTemperature - 60)*2);
		}
		sbFrontTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				Log.d("Temp Range", "Limit:"+String.valueOf(progress));
				// Sets the bar maximum by car type, then decodes progress with integer division.
				// Progress 0..100 maps to 60..80 (37 gives 67), and 0..130 maps to 60..125 (37
				// gives 78). The decoded value is stored at once, so the object holds what the
				// label shows.
				if(cedo.CarType <6){
					sbFrontTemp.setMax(100);
					final int iTemp = (progress / 5) + 60;
					tvFrontTemp.setText(UnitConverter.toTargetTemperatureUnitStringWithUnit(cedo, iTemp));
					cedo.FrontTemperature = iTemp;
				}else{
					sbFrontTemp.setMax(130);
					final int iTemp = (progress / 2) + 60;
					tvFrontTemp.setText(UnitConverter.toTargetTemperatureUnitStringWithUnit(cedo, iTemp));
					cedo.FrontTemperature = iTemp;
				}
			}
		});		
		
		
		final LinearLayout llRearPreasureValue = (LinearLayout) vParent.findViewById(R.id.llRearPreasureValue);
		llRearPreasureValue.removeAllViews();
		final TextView tvRearMin = (TextView) vParent.findViewById(R.id.tvRearMin);
		final TextView tvRearMax = (TextView) vParent.findViewById(R.id.tvRearMax);
		tvRearMin.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, cedo.RearTireMinPressure));
		tvRearMax.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, cedo.RearTireMaxPressure));
		final RangeSeekBar<Float> sbBottomPresureRange = new RangeSeekBar<Float>(0f, 1500f, mActivity);
		// Uses the same limits and snapping as the front bar, applied to RearTireMinPressure and
		// RearTireMaxPressure.
		sbBottomPresureRange.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
				int iMinValue;
				float fMinValue;				
				if (cedo.CarType < 6){
					iMinValue = 250;
					fMinValue = 250f;
				}
				else{
					iMinValue = 760;
					fMinValue = 760f;
				}
				float fMaxTopValue;
				if (cedo.CarType < 6)
					fMaxTopValue = 640f;
				else
					fMaxTopValue = 1500f;
				
				int iMaxBottomValue;					
				float fMaxBottom;
				if (cedo.CarType < 6){
					iMaxBottomValue = 280;				
					fMaxBottom = 280f;
				}
				else{
					iMaxBottomValue = 790;					
					fMaxBottom = 790f;
				}

				if (minValue>iMinValue){
					sbBottomPresureRange.setSelectedMinValue(fMinValue);
					tvRearMin.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, fMinValue));
				}
				else{
					cedo.RearTireMinPressure = minValue;
					tvRearMin.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, minValue));
				}
				if(cedo.CarType < 6){
					if (maxValue<iMaxBottomValue){
						sbBottomPresureRange.setSelectedMaxValue(fMaxBottom);					
						tvRearMax.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, fMaxBottom));
					}
					else if(maxValue>fMaxTopValue) {
						sbBottomPresureRange.setSelectedMaxValue(fMaxTopValue);
						tvRearMax.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, fMaxTopValue));
					}
					else{
						cedo.RearTireMaxPressure = maxValue;
						tvRearMax.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, maxValue));
					}
				}
				else{
					if (maxValue<iMaxBottomValue){
						sbBottomPresureRange.setSelectedMaxValue(fMaxBottom);					
						tvRearMax.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, fMaxBottom));
					}
					else{
						cedo.RearTireMaxPressure = maxValue;
						tvRearMax.setText(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, maxValue));
					}
				}
			}
		});
		sbBottomPresureRange.setSelectedMinValue(cedo.RearTireMinPressure);
		sbBottomPresureRange.setSelectedMaxValue(cedo.RearTireMaxPressure);
		llRearPreasureValue.addView(sbBottomPresureRange);		

		final TextView tvRearTemp = (TextView) vParent.findViewById(R.id.tvRearTemp);
		final SeekBar sbRearTemp = (SeekBar) vParent.findViewById(R.id.sbRearTemp);

		// Uses the same progress encoding as the front temperature bar.
		if(cedo.CarType < 6){
			tvRearTemp.setText(UnitConverter.toTargetTemperatureUnitStringWithUnit(cedo, cedo.RearTemperature));
			sbRearTemp.setProgress(Math.round(cedo.RearTemperature - 60)*5);
		}else{
			tvRearTemp.setText(UnitConverter.toTargetTemperatureUnitStringWithUnit(cedo, cedo.RearTemperature));
			sbRearTemp.setProgress(Math.round(cedo.RearTemperature - 60)*2);
		}		
		
		sbRearTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Uses the same decoding as the front bar, written to RearTemperature.
				if(cedo.CarType < 6){
					sbRearTemp.setMax(100);
					final int iTemp = (progress / 5) + 60;
					tvRearTemp.setText(UnitConverter.toTargetTemperatureUnitStringWithUnit(cedo, iTemp));
					cedo.RearTemperature = iTemp;
				}else{
					sbRearTemp.setMax(130);
					final int iTemp = (progress / 2) + 60;
					tvRearTemp.setText(UnitConverter.toTargetTemperatureUnitStringWithUnit(cedo, iTemp));
					cedo.RearTemperature = iTemp;
				}
			}
		});		

		
		final Button btnResotre = (Button) vParent.findViewById(R.id.btnResotre);
		btnResotre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets the object from the arguments to unit 1 for both temperature and
				// pressure, and to the GlobalParams defaults for its car type. It then rebuilds
				// the whole view so labels and bars show the reset values.
				final WebServiceDO.CarElementDO cedo = (WebServiceDO.CarElementDO) getArguments()
						.getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
				
				
				cedo.TemperatureUnit = 1;
				cedo.TirePressureUnit = 1;
				if(cedo.CarType < 6){
					cedo.FrontTemperature = GlobalParams.DEFAULT_TEMP;
					cedo.RearTemperature = GlobalParams.DEFAULT_TEMP;
					cedo.FrontTireMaxPressure = GlobalParams.DEFAULT_MAX_PRESSURE;
					cedo.FrontTireMinPressure = GlobalParams.DEFAULT_MIN_PRESSURE;
					cedo.RearTireMaxPressure = GlobalParams.DEFAULT_MAX_PRESSURE;
					cedo.RearTireMinPressure = GlobalParams.DEFAULT_MIN_PRESSURE;
				}else{
					cedo.FrontTemperature = GlobalParams.DEFAULT_6_TEMP;
					cedo.RearTemperature = GlobalParams.DEFAULT_6_TEMP;
					cedo.FrontTireMaxPressure = GlobalParams.DEFAULT_6MAX_PRESSURE;
					cedo.FrontTireMinPressure = GlobalParams.DEFAULT_6MIN_PRESSURE;
					cedo.RearTireMaxPressure = GlobalParams.DEFAULT_6MAX_PRESSURE;
					cedo.RearTireMinPressure = GlobalParams.DEFAULT_6MIN_PRESSURE;
				}
				
				initialView(vParent);
			}
		});
		
		mActivity.setCustomActionBarTitle(R.string.monitor_title);
	}
	

	/**
	 * List position maps to the stored unit code as position + 1 (0 gives 1 for ˚C, 1 gives 2 for
	 * ˚F), and the view is then rebuilt so every temperature label converts. The button labelled
	 * cancel only closes the dialog and leaves the unit unchanged.
	 */
	private void showTempDialog(final View vParent, final TextView tvTempSetting, final WebServiceDO.CarElementDO cedo) {
		final CharSequence[] csItem = { "˚C", "˚F" };
		new AlertDialog.Builder(mActivity).setItems(csItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					cedo.TemperatureUnit = 1;
					break;
				case 1:
					cedo.TemperatureUnit = 2;
					break;
				}
				tvTempSetting.setText(csItem[which]);
				dialog.dismiss();
				initialView(vParent);
			}
		}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}	

	/**
	 * Positions 0 to 3 map to codes 1 to 4 in the order kPa, psi, Bar, Kg/cm², matching the switch
	 * in initialView. After a choice the view is rebuilt so both range bar labels show the new
	 * unit.
	 */
	private void showPresureDialog(final View vParent, final TextView tvPresureSetting, final WebServiceDO.CarElementDO cedo) {
		final CharSequence[] csItem = { "kPa", "psi", "Bar", "Kg/cm²" };
		new AlertDialog.Builder(mActivity).setItems(csItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					cedo.TirePressureUnit = 1;
					break;
				case 1:
					cedo.TirePressureUnit = 2;
					break;
				case 2:
					cedo.TirePressureUnit = 3;
					break;
				case 3:
					cedo.TirePressureUnit = 4;
					break;						
				}
				tvPresureSetting.setText(csItem[which]);
				dialog.dismiss();
				initialView(vParent);
			}
		}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();		
	}	
}
