/*
 * Shows six tire-sensor slots for one car and lets SensorSettingUtility fill them and detect wheel
 * IDs. When the key-down handler runs, the non-empty IDs are written back into the car's tire
 * list. initialView must run first: it builds mGroupView, the ordered slot list shared by
 * initialViewFunc, setDetectResult and the save step, and it creates mSensorSettingUtility. Saving
 * stores the car through ReadStoreManager, passes it to the activity, then leaves the fragment.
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

public class FragmentSensorSetting6_1 extends BaseFragment {

	private ArrayList<View> mGroupView;
	private SensorSettingUtility mSensorSettingUtility = null;
	
	/**
	 * The car and detect type travel in the arguments so that initialView and onFragmentKeyDown
	 * can read them back later.
	 */
	public static FragmentSensorSetting6_1 getInstance(CarElementDO cdo, int iDetectType) {
		FragmentSensorSetting6_1 fragment = new FragmentSensorSetting6_1();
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
		// Location is the 1-based slot position, so i runs from 1 to size and reads index i-1.
		// Slots with empty ID text are skipped: IDs in slots 2 and 5 only give two entries, with
		// Location 2 and 5.
		for (int i = 1 ; i <= mGroupView.size() ; i++) { 
			TextView tvWheelId = (TextView) mGroupView.get(i-1).findViewById(R.id.tvWheelId);
			if(!tvWheelId.getText().toString().equals("")) {
				TireElementDO tedo = new WebServiceDO().new TireElementDO();
				tedo.Location = i;
				tedo.SerialNumber = tvWheelId.getText().toString();
				doCarElement.TireList.add(tedo);
			}
		}
		
		// Stores the car before handing it to the activity, and only then shows the notice and
		// goes back.
		ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
		rsm.setMonitorCarData(doCarElement);
		mActivity.updateCarData(doCarElement);
		
		showBaseToast(mActivity.getString(R.string.save_data_notice));
		goBackFragment();
		return true;
	}
	
	protected View onCreatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sensor_setting_6_1, null);
	}

	protected void initialView(View vParent) {
		// Add order icl1 to icl6 fixes the Location each ID is saved under, so reordering these
		// adds moves IDs to other positions.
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
		// mSensorSettingUtility is set only here, after mGroupView exists. A result that arrives
		// earlier therefore fails the null check in onActivityResult and is ignored.
		mSensorSettingUtility = new SensorSettingUtility(mActivity);
		mSensorSettingUtility.initialViewFunc(this, mGroupView, doCarElement, iDetectType);
	}
		
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mSensorSettingUtility != null && data != null) {
			mSensorSettingUtility.setDetectResult(data, mGroupView, mActivity);
		}
	}
}
