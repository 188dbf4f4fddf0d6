/*
 * Edits the sensor assignment for a layout of four wheel groups. getInstance places the car record
 * and detect type in the fragment arguments. initialView lists the four included groups in order
 * and has SensorSettingUtility set them up. Activity results go back to the utility with the same
 * groups, and the back key writes one TireList entry per group showing a wheel ID, stores the car
 * and leaves.
 */
package com.zenmeno.tpms.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.SensorSettingUtility;
import com.zenmeno.tpms.utility.WebServiceDO;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;
import com.zenmeno.tpms.utility.WebServiceDO.TireElementDO;

import java.util.ArrayList;

public class FragmentSensorSetting4 extends BaseFragment{

	private SensorSettingUtility mSensorSettingUtility = null;
	/**
	 * The four groups icl1 to icl4 in order; list position plus one is the saved tire Location.
	 */
	private ArrayList<View> mGroupView;
	
	public static FragmentSensorSetting4 getInstance(CarElementDO cdo, int iDetectType) {
		FragmentSensorSetting4 mFragment = new FragmentSensorSetting4();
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
		doCarElement.TireList.clear();
		for(int i=1; i<=mGroupView.size(); i++){
			View tempView = mGroupView.get(i - 1);
			TextView tvWheelId = (TextView) tempView.findViewById(R.id.tvWheelId);
			if(!tvWheelId.getText().toString().equals("")){
				TireElementDO tedo = (new WebServiceDO()).new TireElementDO();
				tedo.Location = i;
				tedo.SerialNumber = tvWheelId.getText().toString();
				doCarElement.TireList.add(tedo);
			}
		}
		ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
		rsm.setMonitorCarData(doCarElement);
		mActivity.updateCarData(doCarElement);
		showBaseToast(mActivity.getString(R.string.save_data_notice));
		goBackFragment();
		return true;
	}
	
	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vParent = inflater.inflate(R.layout.fragment_sensor_setting_4, null);
		return vParent;
	}

	@Override
	protected void initialView(View vParent) {
		// Created here, so the back key handler needs initialView to have run before it.
		mGroupView = new ArrayList<View>();
		
		View icl1 = vParent.findViewById(R.id.icl1);
		mGroupView.add(icl1);
		View icl2 = vParent.findViewById(R.id.icl2);
		mGroupView.add(icl2);
		View icl3 = vParent.findViewById(R.id.icl3);
		mGroupView.add(icl3);
		View icl4 = vParent.findViewById(R.id.icl4);
		mGroupView.add(icl4);
		
		CarElementDO doCarElement = (CarElementDO) getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		final int iDetectType = getArguments().getInt(GlobalParams.BUNDLE_DETECT_TYPE, 0);
		mSensorSettingUtility = new SensorSettingUtility(mActivity);
		mSensorSettingUtility.initialViewFunc(this, mGroupView, doCarElement, iDetectType);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mSensorSettingUtility != null && data != null)
			mSensorSettingUtility.setDetectResult(data, mGroupView, mActivity);
	}
}
