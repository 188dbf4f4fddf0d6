/*
 * Same six-slot wheel-ID screen as the 6_1 variant, but it inflates fragment_sensor_setting_6_2.
 * initialView collects the slots in order into mGroupView and passes them with the car and detect
 * type to SensorSettingUtility. Detection results returned through onActivityResult update those
 * same slots. On the key-down handler, each non-empty slot ID becomes a tire entry keyed by slot
 * position, and the car is then saved and returned to the activity.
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

public class FragmentSensorSetting6_2 extends BaseFragment {

	private ArrayList<View> mGroupView;
	private SensorSettingUtility mSensorSettingUtility = null;

	/**
	 * Read back with getInt default 0, so a missing detect type arrives in initialView as 0.
	 */
	public static FragmentSensorSetting6_2 getInstance(CarElementDO cdo, int iDetectType) {
		FragmentSensorSetting6_2 fragment = new FragmentSensorSetting6_2();
		Bundle bundle = new Bundle();
		bundle.putSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO, cdo);
		bundle.putInt(GlobalParams.BUNDLE_DETECT_TYPE, iDetectType);
		fragment.setArguments(bundle);
		return fragment;
	}

	protected void onFragmentResume() {
		// 設定ActionBar Title
		mActivity.setCustomActionBarTitle(R.string.setting_sensor_setting);
		// 設定螢幕轉向
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected boolean onFragmentKeyDown() {
		CarElementDO doCarElement = (CarElementDO) getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		// clear
		doCarElement.TireList.clear();
		// Slot index i-1 maps to Location i. A blank wheel ID leaves that location out instead of
		// saving an empty serial number.
		for (int i = 1 ; i <= mGroupView.size() ; i++) { 
			TextView tvWheelId = (TextView) mGroupView.get(i-1).findViewById(R.id.tvWheelId);
			if(!tvWheelId.getText().toString().equals("")) {
				TireElementDO tedo = new WebServiceDO().new TireElementDO();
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

	protected View onCreatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sensor_setting_6_2, null);
	}

	protected void initialView(View vParent) {
		// The list order here defines slot positions for both the utility and the save loop.
		mGroupView = new ArrayList<View>();
		View icl1 = vParent.findViewById(R.id.icl1);
		mGroupView.add(icl1);		
		View icl2 = vParent.findViewById(R.id.icl2);
		mGroupView.add(icl2);		
		View icl3 = vParent.findViewById(R.id.icl3);
		mGroupView.add(icl3);		
		View icl4 = vParent.findViewById(R.id.icl4);
		mGroupView.add(icl4);		
		View icl5 = vParent.findViewById(R.id.icl5);
		mGroupView.add(icl5);		
		View icl6 = vParent.findViewById(R.id.icl6);
		mGroupView.add(icl6);

		CarElementDO doCarElement = (CarElementDO) getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		int iDetectType = getArguments().getInt(GlobalParams.BUNDLE_DETECT_TYPE, 0);
		mSensorSettingUtility = new SensorSettingUtility(mActivity);
		mSensorSettingUtility.initialViewFunc(this, mGroupView, doCarElement, iDetectType);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result intents without data are dropped. The rest update the views the utility was given
		// in initialView.
		if(mSensorSettingUtility != null && data != null) {
			mSensorSettingUtility.setDetectResult(data, mGroupView, mActivity);
		}
	}
}
