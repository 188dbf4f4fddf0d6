/*
 * Edits the sensor serial numbers for a car, using two row views. initialView collects the rows in
 * order and hands them, the car record and the detect type to SensorSettingUtility, which also
 * receives activity results through setDetectResult. On the back key, the tire list is rebuilt
 * from the rows' text and saved both to the store and to the activity, and then the screen closes.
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

import java.util.ArrayList;

public class FragmentSensorSetting2 extends BaseFragment {
	/**
	 * Row views in tire order, so index 0 holds location 1.
	 */
	private ArrayList<View> mGroupView = null;
	private SensorSettingUtility mSensorSettingUtility = null;
	/**
	 * When read back, the detect type defaults to 0 if the key is missing.
	 */
	public static FragmentSensorSetting2 getInstance(WebServiceDO.CarElementDO cdo,int iDetectType) {
		FragmentSensorSetting2 fragment = new FragmentSensorSetting2();
		Bundle bundle = new Bundle();
		bundle.putSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO, cdo);
		bundle.putInt(GlobalParams.BUNDLE_DETECT_TYPE, iDetectType);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected void onFragmentResume() {
		mActivity.setCustomActionBarTitle(R.string.setting_sensor_setting);
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	protected boolean onFragmentKeyDown() {
		WebServiceDO.CarElementDO doCarElement = (WebServiceDO.CarElementDO)getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		TextView tvWheelId;
		// Clearing first means a row left empty drops its tire instead of keeping the old serial.
		doCarElement.TireList.clear();
		// Location is the 1-based row position: a second row showing "ABC" gives Location 2 with
		// SerialNumber "ABC".
		for(int i=1;i<=mGroupView.size();i++){
			tvWheelId = (TextView)mGroupView.get(i-1).findViewById(R.id.tvWheelId);
			if(!tvWheelId.getText().toString().equals("")){
				WebServiceDO.TireElementDO tedo = (new WebServiceDO()).new TireElementDO();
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
	protected View onCreatView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vParent = inflater.inflate(R.layout.fragment_sensor_setting_2, null);
		return vParent;
	}

	@Override
	protected void initialView(View vParent) {
		mGroupView = new ArrayList<View>();
		mGroupView.add(vParent.findViewById(R.id.icl1));
		mGroupView.add(vParent.findViewById(R.id.icl2));
		WebServiceDO.CarElementDO doCarElement = (WebServiceDO.CarElementDO)getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		int iDetectType = getArguments().getInt(
				GlobalParams.BUNDLE_DETECT_TYPE, 0);
		mSensorSettingUtility = new SensorSettingUtility(mActivity);
		mSensorSettingUtility.initialViewFunc(this, mGroupView, doCarElement, iDetectType);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results without data are ignored, and so are results before initialView has created the
		// utility.
		if(mSensorSettingUtility != null && data != null)
			mSensorSettingUtility.setDetectResult(data,mGroupView,mActivity);

	}

}
