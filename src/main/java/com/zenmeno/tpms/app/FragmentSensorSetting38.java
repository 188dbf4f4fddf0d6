/*
 * Edits the tire-sensor assignment for a layout of 38 wheel positions. getInstance puts the car
 * record and a detect type into the fragment arguments, and the other methods read them back from
 * there. initialView splits the 38 wheel labels into a left list and a right list. It tags each
 * label with its tire from the car's TireList and wires taps so left labels drive the first detail
 * panel and right labels the second, both through SensorSettingUtility. Activity results go to the
 * same utility with every label, and the back key rebuilds TireList from the label tags, stores it
 * and leaves.
 */
package com.zenmeno.tpms.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.SensorSettingUtility;
import com.zenmeno.tpms.utility.WebServiceDO;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;
import com.zenmeno.tpms.utility.WebServiceDO.TireElementDO;

import java.util.ArrayList;
import java.util.List;

public class FragmentSensorSetting38 extends BaseFragment{

	/**
	 * Created in initialView and null until then, which is why onActivityResult checks it.
	 */
	private SensorSettingUtility mSensorSettingUtility = null;
	/**
	 * Labels for positions 1, 3, 4, 7, 8, 11 and so on, filled in initialView; taps on them feed
	 * the first panel.
	 */
	private ArrayList<TextView> mLeftWheelTextView = new ArrayList<TextView>();
	/**
	 * Labels for positions 2, 5, 6, 9, 10 and so on; taps on them feed the second panel.
	 */
	private ArrayList<TextView> mRightWheelTextView = new ArrayList<TextView>();
	/**
	 * Left labels followed by right labels, 38 in all, handed whole to the utility on every tap
	 * and every activity result.
	 */
	private ArrayList<TextView> mAllWheelTextView = new ArrayList<TextView>();
	
	/**
	 * Both values go into the arguments bundle under the keys that initialView and
	 * onFragmentKeyDown read, so those reads only find them when the fragment is built here.
	 */
	public static FragmentSensorSetting38 getInstance(CarElementDO cdo, int iDetectType) {
		FragmentSensorSetting38 mFragment = new FragmentSensorSetting38();
		final Bundle bundle = new Bundle();
		bundle.putSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO, cdo);
		bundle.putInt(GlobalParams.BUNDLE_DETECT_TYPE, iDetectType);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	protected void onFragmentResume() {
		mActivity.setCustomActionBarTitle(R.string.setting_sensor_setting);
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	protected boolean onFragmentKeyDown() {
		CarElementDO doCarElement = (CarElementDO) getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		// Clearing first means a wheel whose tire tag is gone drops out of the saved list instead
		// of keeping its old entry.
		doCarElement.TireList.clear();
		
		// Location comes from the WheelOrder tag, the label's number string, so a label saved as
		// "7" gives Location 7; left entries are added before right ones, giving an order such as
		// 1, 3, 4, 7, then 2, 5, 6, not numeric order.
		for(int i=1; i<=mLeftWheelTextView.size(); i++){
			TextView tvLeftWheel = mLeftWheelTextView.get(i - 1);
			if(tvLeftWheel.getTag(R.id.WheelTireData) != null){
				TireElementDO tedo = (new WebServiceDO()).new TireElementDO();
				tedo.Location = Integer.valueOf(String.valueOf(tvLeftWheel.getTag(R.id.WheelOrder)));
				tedo.SerialNumber = ((TireElementDO)tvLeftWheel.getTag(R.id.WheelTireData)).SerialNumber;
				doCarElement.TireList.add(tedo);
			}
		}
		for(int i=1; i<=mRightWheelTextView.size(); i++){
			TextView tvRightWheel = mRightWheelTextView.get(i - 1);
			if(tvRightWheel.getTag(R.id.WheelTireData) != null){
				TireElementDO tedo = (new WebServiceDO()).new TireElementDO();
				tedo.Location = Integer.valueOf(String.valueOf(tvRightWheel.getTag(R.id.WheelOrder)));
				tedo.SerialNumber = ((TireElementDO)tvRightWheel.getTag(R.id.WheelTireData)).SerialNumber;
				doCarElement.TireList.add(tedo);
			}
		}
		
		// The car is stored first and then pushed to the activity, both before the notice and the
		// return.
		ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
		rsm.setMonitorCarData(doCarElement);
		mActivity.updateCarData(doCarElement);
		showBaseToast(mActivity.getString(R.string.save_data_notice));
		goBackFragment();
		return true;
	}
	
	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vParent = inflater.inflate(R.layout.fragment_sensor_setting_38, null);
		
		return vParent;
	}

	@Override
	protected void initialView(View vParent) {
		final CarElementDO doCarElement = (CarElementDO) getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		// The two included detail panels; each has its own tvNo label showing the number of the
		// wheel it currently holds.
		final View icl1 = vParent.findViewById(R.id.icl1);
		final View icl2 = vParent.findViewById(R.id.icl2);

		final TextView tvNo1 = (TextView) icl1.findViewById(R.id.tvNo);
		final TextView tvNo2 = (TextView) icl2.findViewById(R.id.tvNo);

		TextView tvWheel01, tvWheel02, tvWheel03, tvWheel04, tvWheel05, tvWheel06, tvWheel07, tvWheel08, tvWheel09, tvWheel10,
		tvWheel11, tvWheel12, tvWheel13, tvWheel14, tvWheel15, tvWheel16, tvWheel17, tvWheel18, tvWheel19, tvWheel20,
		tvWheel21, tvWheel22, tvWheel23, tvWheel24, tvWheel25, tvWheel26, tvWheel27, tvWheel28, tvWheel29, tvWheel30,
		tvWheel31, tvWheel32, tvWheel33, tvWheel34, tvWheel35, tvWheel36, tvWheel37, tvWheel38;
		
		// Each label's text in the layout is read below as its wheel number, so it must parse as
		// an integer or parseInt throws.
		tvWheel01 = (TextView) vParent.findViewById(R.id.tvWheel01);
		tvWheel02 = (TextView) vParent.findViewById(R.id.tvWheel02);
		tvWheel03 = (TextView) vParent.findViewById(R.id.tvWheel03);
		tvWheel04 = (TextView) vParent.findViewById(R.id.tvWheel04);
		tvWheel05 = (TextView) vParent.findViewById(R.id.tvWheel05);
		tvWheel06 = (TextView) vParent.findViewById(R.id.tvWheel06);
		tvWheel07 = (TextView) vParent.findViewById(R.id.tvWheel07);
		tvWheel08 = (TextView) vParent.findViewById(R.id.tvWheel08);
		tvWheel09 = (TextView) vParent.findViewById(R.id.tvWheel09);
		tvWheel10 = (TextView) vParent.findViewById(R.id.tvWheel10);
		tvWheel11 = (TextView) vParent.findViewById(R.id.tvWheel11);
		tvWheel12 = (TextView) vParent.findViewById(R.id.tvWheel12);
		tvWheel13 = (TextView) vParent.findViewById(R.id.tvWheel13);
		tvWheel14 = (TextView) vParent.findViewById(R.id.tvWheel14);
		tvWheel15 = (TextView) vParent.findViewById(R.id.tvWheel15);
		tvWheel16 = (TextView) vParent.findViewById(R.id.tvWheel16);
		tvWheel17 = (TextView) vParent.findViewById(R.id.tvWheel17);
		tvWheel18 = (TextView) vParent.findViewById(R.id.tvWheel18);
		tvWheel19 = (TextView) vParent.findViewById(R.id.tvWheel19);
		tvWheel20 = (TextView) vParent.findViewById(R.id.tvWheel20);
		tvWheel21 = (TextView) vParent.findViewById(R.id.tvWheel21);
		tvWheel22 = (TextView) vParent.findViewById(R.id.tvWheel22);
		tvWheel23 = (TextView) vParent.findViewById(R.id.tvWheel23);
		tvWheel24 = (TextView) vParent.findViewById(R.id.tvWheel24);
		tvWheel25 = (TextView) vParent.findViewById(R.id.tvWheel25);
		tvWheel26 = (TextView) vParent.findViewById(R.id.tvWheel26);
		tvWheel27 = (TextView) vParent.findViewById(R.id.tvWheel27);
		tvWheel28 = (TextView) vParent.findViewById(R.id.tvWheel28);
		tvWheel29 = (TextView) vParent.findViewById(R.id.tvWheel29);
		tvWheel30 = (TextView) vParent.findViewById(R.id.tvWheel30);
		tvWheel31 = (TextView) vParent.findViewById(R.id.tvWheel31);
		tvWheel32 = (TextView) vParent.findViewById(R.id.tvWheel32);
		tvWheel33 = (TextView) vParent.findViewById(R.id.tvWheel33);
		tvWheel34 = (TextView) vParent.findViewById(R.id.tvWheel34);
		tvWheel35 = (TextView) vParent.findViewById(R.id.tvWheel35);
		tvWheel36 = (TextView) vParent.findViewById(R.id.tvWheel36);
		tvWheel37 = (TextView) vParent.findViewById(R.id.tvWheel37);
		tvWheel38 = (TextView) vParent.findViewById(R.id.tvWheel38);
		
		// The left side takes 01, then the pairs 03/04, 07/08 and so on up to 35/36, which makes
		// 19 labels.
		mLeftWheelTextView.add(tvWheel01);
		mLeftWheelTextView.add(tvWheel03);
		mLeftWheelTextView.add(tvWheel04);
		mLeftWheelTextView.add(tvWheel07);
		mLeftWheelTextView.add(tvWheel08);
		mLeftWheelTextView.add(tvWheel11);
		mLeftWheelTextView.add(tvWheel12);
		mLeftWheelTextView.add(tvWheel15);
		mLeftWheelTextView.add(tvWheel16);
		mLeftWheelTextView.add(tvWheel19);
		mLeftWheelTextView.add(tvWheel20);
		mLeftWheelTextView.add(tvWheel23);
		mLeftWheelTextView.add(tvWheel24);
		mLeftWheelTextView.add(tvWheel27);
		mLeftWheelTextView.add(tvWheel28);
		mLeftWheelTextView.add(tvWheel31);
		mLeftWheelTextView.add(tvWheel32);
		mLeftWheelTextView.add(tvWheel35);
		mLeftWheelTextView.add(tvWheel36);
		
		// The right side takes 02, then the pairs 05/06, 09/10 and so on up to 37/38, again 19
		// labels.
		mRightWheelTextView.add(tvWheel02);
		mRightWheelTextView.add(tvWheel05);
		mRightWheelTextView.add(tvWheel06);
		mRightWheelTextView.add(tvWheel09);
		mRightWheelTextView.add(tvWheel10);
		mRightWheelTextView.add(tvWheel13);
		mRightWheelTextView.add(tvWheel14);
		mRightWheelTextView.add(tvWheel17);
		mRightWheelTextView.add(tvWheel18);
		mRightWheelTextView.add(tvWheel21);
		mRightWheelTextView.add(tvWheel22);
		mRightWheelTextView.add(tvWheel25);
		mRightWheelTextView.add(tvWheel26);
		mRightWheelTextView.add(tvWheel29);
		mRightWheelTextView.add(tvWheel30);
		mRightWheelTextView.add(tvWheel33);
		mRightWheelTextView.add(tvWheel34);
		mRightWheelTextView.add(tvWheel37);
		mRightWheelTextView.add(tvWheel38);
		
		mAllWheelTextView.addAll(mLeftWheelTextView);
		mAllWheelTextView.addAll(mRightWheelTextView);

		mSensorSettingUtility = new SensorSettingUtility(mActivity);
		final int iDetectType = getArguments().getInt(GlobalParams.BUNDLE_DETECT_TYPE, 0);
		final List<String> lstArrayAlreadyId = new ArrayList<String>();
		
		// Every tire is checked against each label, so if two tires share a location, the later
		// one in TireList ends up as the label's tag.
		for(final TextView tvLeft : mLeftWheelTextView){
			for(TireElementDO tedo : doCarElement.TireList){
				if(Integer.parseInt(tvLeft.getText().toString()) == tedo.Location)
					tvLeft.setTag(R.id.WheelTireData, tedo);
				lstArrayAlreadyId.add(tedo.SerialNumber);
			}
			
			// The number is kept as a tag so onFragmentKeyDown reads the location from it rather
			// than from the label text.
			tvLeft.setTag(R.id.WheelOrder, tvLeft.getText().toString());
			// Wheels that hold a tire are shown in black and empty wheels in gray.
			if(tvLeft.getTag(R.id.WheelTireData) != null){
				tvLeft.setText(String.valueOf(tvLeft.getTag(R.id.WheelOrder)));
				tvLeft.setTextColor(Color.BLACK);
			}
			else
				tvLeft.setTextColor(Color.GRAY);
			
			// A tap shows the wheel number in the first panel and puts the wheel's tire on the
			// panel tag, or null so an earlier tire is cleared. It then has the utility set up
			// that panel for this wheel.
			tvLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tvNo1.setText(tvLeft.getText().toString());
					if(v.getTag(R.id.WheelTireData) != null)
						icl1.setTag(v.getTag(R.id.WheelTireData));
					else
						icl1.setTag(null);
					mSensorSettingUtility.initialViewFunc(FragmentSensorSetting38.this, icl1, iDetectType, doCarElement, tvLeft, mAllWheelTextView);
				}
			});
		}
		
		for(final TextView tvRight : mRightWheelTextView){
			for(TireElementDO tedo : doCarElement.TireList){
				if(Integer.parseInt(tvRight.getText().toString()) == tedo.Location)
					tvRight.setTag(R.id.WheelTireData, tedo);
				lstArrayAlreadyId.add(tedo.SerialNumber);
			}
			
			tvRight.setTag(R.id.WheelOrder, tvRight.getText().toString());
			if(tvRight.getTag(R.id.WheelTireData) != null){
				tvRight.setText(String.valueOf(tvRight.getTag(R.id.WheelOrder)));
				tvRight.setTextColor(Color.BLACK);
			}
			else
				tvRight.setTextColor(Color.GRAY);
			
			// Works like the left listener but fills the second panel and its tvNo.
			tvRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tvNo2.setText(tvRight.getText().toString());
					if(v.getTag(R.id.WheelTireData) != null)
						icl2.setTag(v.getTag(R.id.WheelTireData));
					else
						icl2.setTag(null);
					mSensorSettingUtility.initialViewFunc(FragmentSensorSetting38.this, icl2, iDetectType, doCarElement, tvRight, mAllWheelTextView);
				}
			});
			
			// Selects wheel 01 into the first panel and wheel 02 into the second, so both panels
			// already hold a wheel after setup.
			tvWheel01.performClick();
			tvWheel02.performClick();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mSensorSettingUtility != null && data != null)
			mSensorSettingUtility.setDetectResult38(data, mAllWheelTextView, mActivity);
	}
}
