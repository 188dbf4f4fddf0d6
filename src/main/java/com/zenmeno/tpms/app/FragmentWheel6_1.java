/*
 * Shows a six-slot tire layout for one car, inflated from fragment_wheel_6_1, and keeps each slot
 * in step with the car's tire list. getInstance puts the car into the fragment's arguments and
 * removes stored scan data for its tires. initialView builds two parallel lists of slot views,
 * labels the slots that have a tire, and creates a SensorDataTransHandler over those lists.
 * onFragmentResume compares each slot's tagged tire with the current list to relabel, replay or
 * reset the slot, so it relies on the lists and handler that initialView sets up.
 */
package com.zenmeno.tpms.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.SensorDataTransHandler;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;
import com.zenmeno.tpms.utility.WebServiceDO.TireElementDO;

import java.util.ArrayList;

public class FragmentWheel6_1 extends BaseFragment {

    /**
     * Container views of the six slots in slot order: index i shows the tire whose Location is
     * i+1, and each view's tag holds the TireElementDO last shown there, or null when the slot is
     * empty.
     */
    private ArrayList<View> mGroupView;
    /**
     * Wheel labels parallel to mGroupView, one per slot at the same index; both lists are passed
     * to the SensorDataTransHandler.
     */
    private ArrayList<TextView> mGroupWheelView;
    private String mCarName = "";

    /**
     * Created in initialView and set to null in onFragmentKeyDown; onFragmentResume dispatches to
     * it when a slot keeps the same tire.
     */
    private SensorDataTransHandler mSensorDataTransHandler = null;

	/**
	 * Stores the car in the arguments bundle, then removes stored scan data for each serial number
	 * in the car's TireList.
	 */
	public static FragmentWheel6_1 getInstance(CarElementDO cdo) {
		FragmentWheel6_1 fragment = new FragmentWheel6_1();
		Bundle bundle = new Bundle();
	    bundle.putSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO, cdo);
		fragment.setArguments(bundle);

        ReadStoreManager rsm = ReadStoreManager.getInstance(fragment.getActivity());
        for (TireElementDO tedo : cdo.TireList) {
            rsm.removeScanData(tedo.SerialNumber);
        }

		return fragment;
	}

    /**
     * Re-syncs every slot with the car's current tire list, comparing against the tire kept in the
     * slot's tag from the previous pass.
     */
    @Override
    protected void onFragmentResume(){
        final CarElementDO doCarElement = (CarElementDO)getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
        ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);

        // For slot i the first tire with Location i+1 is used; e.g. a tire at Location 4 lands at
        // index 3 and is labelled "04".
        for (int i = 0; i < mGroupView.size(); i++) {
            boolean isMatch = false;

            for (TireElementDO tedo : doCarElement.TireList) {
                if (i != (tedo.Location - 1)) {
                    continue;
                }

                ((TextView) mGroupView.get(i).findViewById(R.id.tvNo)).setText(String.format("%02d", i+1));
                mGroupWheelView.get(i).setText(String.format("%02d", i+1));

                // A null tag means the slot was empty before, so only the labels change.
                if (mGroupView.get(i).getTag() == null) { // Zero >> Exist

                    isMatch = true;

                } else if (((TireElementDO)mGroupView.get(i).getTag()).SerialNumber.equals(tedo.SerialNumber)) { // Exist < >Exist

                    // Same serial number as last time: the stored scan data for that serial is
                    // sent through the handler so the slot shows its last reading again.
                    isMatch = true;

                    Message msg = new Message();
                    msg.what = GlobalParams.HANDLER_DATA;
                    msg.obj = rsm.getScanData(tedo.SerialNumber);
                    mSensorDataTransHandler.dispatchMessage(msg);

                } else if (!((TireElementDO)mGroupView.get(i).getTag()).SerialNumber.equals(tedo.SerialNumber)) { // Exist >< Unexist

                    // A different tire now sits in this slot, so the old tire's status display is
                    // reset before the tag is replaced.
                    isMatch = true;
                    resetWheelStatus(mGroupView.get(i), mGroupWheelView.get(i));

                }

                // The tag is updated in every matched case so the next resume compares against
                // this tire.
                mGroupView.get(i).setTag(tedo);

                // Later tires with the same Location are ignored.
                break;

            }

            // No tire has Location i+1: the slot is reset, shown as "?" and its tag cleared, so a
            // tire assigned here later counts as new.
            if (!isMatch) { // Unexist << Exist Or Exist << Zero

                resetWheelStatus(mGroupView.get(i), mGroupWheelView.get(i));

                ((TextView)mGroupView.get(i).findViewById(R.id.tvNo)).setText("?");
                mGroupWheelView.get(i).setText("?");
                mGroupView.get(i).setTag(null);
            }
        }

        // Registers the activity's other-action listener again, opening FragmentSetting for this
        // car.
        mActivity.setOther(new OnClickListener() {
            public void onClick(View v) {
                FragmentSetting fragment = FragmentSetting.getInsatnce(doCarElement);
                changeAddFragment(fragment);
            }
        });

        mCarName = doCarElement.DeviceId;
		mActivity.setCustomActionBarTitle(mCarName);
        // Registers this fragment's handler with the activity again; after onFragmentKeyDown it is
        // null.
        mActivity.setDataTransferHandler(mSensorDataTransHandler);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        mActivity.showIllustration(R.drawable.illustration_2, GlobalParams.Illustration_2);
    }

    /**
     * Stops the handler's connection-status checks and drops the reference before returning false.
     */
    @Override
    protected boolean onFragmentKeyDown(){
        if (mSensorDataTransHandler != null) {
            mSensorDataTransHandler.disableCheckConnectStatus();
            mSensorDataTransHandler = null;
        }

        return false;
    }

    @Override
    protected View onCreatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflates the six-wheel layout without a parent and lets the sensor decide screen
        // orientation.
        View v = LayoutInflater.from(mActivity).inflate(R.layout.fragment_wheel_6_1, null);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	return v;
    }

	@Override
	protected void initialView(View vParent) {
        // The car comes from the arguments bundle filled in getInstance.
        final CarElementDO doCarElement = (CarElementDO)getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
        TextView tvNo;
        TextView tvWheel;

        mGroupView = new ArrayList<View>();
        mGroupWheelView = new ArrayList<TextView>();

        // Each of the six blocks fetches slot container iclN and wheel label tvWheel0N, sets both
        // texts to "?", clears their background color filters and appends them, so list index N-1
        // always belongs to slot N.
        View icl1 = vParent.findViewById(R.id.icl1);
        tvNo = (TextView)icl1.findViewById(R.id.tvNo);
        tvWheel = ((TextView)vParent.findViewById(R.id.tvWheel01));
        tvNo.setText("?");
        tvNo.getBackground().clearColorFilter();
        tvWheel.setText("?");
        tvWheel.getBackground().clearColorFilter();
        mGroupView.add(icl1);
        mGroupWheelView.add(tvWheel);

        View icl2 = vParent.findViewById(R.id.icl2);
        tvNo = (TextView)icl2.findViewById(R.id.tvNo);
        tvWheel = ((TextView)vParent.findViewById(R.id.tvWheel02));
        tvNo.setText("?");
        tvNo.getBackground().clearColorFilter();
        tvWheel.setText("?");
        tvWheel.getBackground().clearColorFilter();
        mGroupView.add(icl2);
        mGroupWheelView.add(tvWheel);

        View icl3 = vParent.findViewById(R.id.icl3);
        tvNo = (TextView)icl3.findViewById(R.id.tvNo);
        tvWheel = ((TextView)vParent.findViewById(R.id.tvWheel03));
        tvNo.setText("?");
        tvNo.getBackground().clearColorFilter();
        tvWheel.setText("?");
        tvWheel.getBackground().clearColorFilter();
        mGroupView.add(icl3);
        mGroupWheelView.add(tvWheel);

        View icl4 = vParent.findViewById(R.id.icl4);
        tvNo = (TextView)icl4.findViewById(R.id.tvNo);
        tvWheel = ((TextView)vParent.findViewById(R.id.tvWheel04));
        tvNo.setText("?");
        tvNo.getBackground().clearColorFilter();
        tvWheel.setText("?");
        tvWheel.getBackground().clearColorFilter();
        mGroupView.add(icl4);
        mGroupWheelView.add(tvWheel);

        View icl5 = vParent.findViewById(R.id.icl5);
        tvNo = (TextView)icl5.findViewById(R.id.tvNo);
        tvWheel = ((TextView)vParent.findViewById(R.id.tvWheel05));
        tvNo.setText("?");
        tvNo.getBackground().clearColorFilter();
        tvWheel.setText("?");
        tvWheel.getBackground().clearColorFilter();
        mGroupView.add(icl5);
        mGroupWheelView.add(tvWheel);

        View icl6 = vParent.findViewById(R.id.icl6);
        tvNo = (TextView)icl6.findViewById(R.id.tvNo);
        tvWheel = ((TextView)vParent.findViewById(R.id.tvWheel06));
        tvNo.setText("?");
        tvNo.getBackground().clearColorFilter();
        tvWheel.setText("?");
        tvWheel.getBackground().clearColorFilter();
        mGroupView.add(icl6);
        mGroupWheelView.add(tvWheel);

        mActivity.setOther(new OnClickListener() {
            public void onClick(View v) {
                FragmentSetting fragment = FragmentSetting.getInsatnce(doCarElement);
                changeAddFragment(fragment);
            }
        });

        // Tags and numbers every slot that has a tire; each non-matching tire sets the slot to "?"
        // with a null tag, which a later match overwrites. E.g. tires at Locations 5 then 2: index
        // 1 first becomes "?", then "02" with the Location 2 tire as its tag. With an empty
        // TireList the inner loop never runs and the "?" labels set above remain.
        for (int i = 0; i < mGroupView.size(); i++) {
            for (TireElementDO tedo : doCarElement.TireList) {
                if (i == (tedo.Location - 1)) {
                    mGroupView.get(i).setTag(tedo);
                    ((TextView) mGroupView.get(i).findViewById(R.id.tvNo)).setText(String.format("%02d", i+1));
                    mGroupWheelView.get(i).setText(String.format("%02d", i+1));
                    break;
                } else {
                    mGroupView.get(i).setTag(null);
                    ((TextView) mGroupView.get(i).findViewById(R.id.tvNo)).setText("?");
                    mGroupWheelView.get(i).setText("?");
                }
            }
        }

        mCarName = doCarElement.DeviceId;
        // Built only after both lists are filled, since the handler receives them together with
        // the car.
        mSensorDataTransHandler = new SensorDataTransHandler(mActivity, mGroupView, mGroupWheelView, doCarElement);
		mActivity.setCustomActionBarTitle(mCarName);
        mActivity.setDataTransferHandler(mSensorDataTransHandler);
	}
}
