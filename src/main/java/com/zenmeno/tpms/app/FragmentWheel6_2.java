/*
 * Shows a six-slot tire layout for one car, inflated from fragment_wheel_6_2, and keeps each slot
 * matched to the car's tire list. getInstance puts the car into the arguments and removes stored
 * scan data for its tires. initialView collects the slot views into two parallel lists, numbers
 * the slots that have a tire, and builds a SensorDataTransHandler over those lists.
 * onFragmentResume checks each slot's tagged tire against the current list to relabel, replay or
 * reset it, and so depends on the lists and handler created by initialView.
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

public class FragmentWheel6_2 extends BaseFragment {

    /**
     * Slot containers in slot order: index i holds the tire whose Location is i+1, and each view's
     * tag keeps the TireElementDO last shown, or null for an empty slot.
     */
    private ArrayList<View> mGroupView;
    /**
     * Wheel labels parallel to mGroupView at the same index; the handler receives both lists.
     */
    private ArrayList<TextView> mGroupWheelView;
    private String mCarName = "";

    /**
     * Created in initialView, set to null in onFragmentKeyDown, and used by onFragmentResume to
     * replay data for unchanged slots.
     */
    private SensorDataTransHandler mSensorDataTransHandler = null;

	/**
	 * Packs the car into the arguments bundle, then removes stored scan data for each serial
	 * number in its TireList.
	 */
	public static FragmentWheel6_2 getInstance(CarElementDO cdo) {
		FragmentWheel6_2 fragment = new FragmentWheel6_2();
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
     * Brings every slot in line with the car's current tire list, using the tire stored in each
     * slot's tag as the previous state.
     */
    @Override
    protected void onFragmentResume(){
        final CarElementDO doCarElement = (CarElementDO)getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
        ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);

        // The first tire whose Location equals i+1 fills slot i; e.g. Location 6 maps to index 5,
        // labelled "06".
        for (int i = 0; i < mGroupView.size(); i++) {
            boolean isMatch = false;

            for (TireElementDO tedo : doCarElement.TireList) {
                if (i != (tedo.Location - 1)) {
                    continue;
                }

                ((TextView) mGroupView.get(i).findViewById(R.id.tvNo)).setText(String.format("%02d", i+1));
                mGroupWheelView.get(i).setText(String.format("%02d", i+1));

                // Null tag: the slot had no tire before, so only its labels change.
                if (mGroupView.get(i).getTag() == null) { // Zero >> Exist

                    isMatch = true;

                } else if (((TireElementDO)mGroupView.get(i).getTag()).SerialNumber.equals(tedo.SerialNumber)) { // Exist < >Exist

                    // Same serial number as before: the stored scan data for that serial goes
                    // through the handler so the last reading is shown again.
                    isMatch = true;

                    Message msg = new Message();
                    msg.what = GlobalParams.HANDLER_DATA;
                    msg.obj = rsm.getScanData(tedo.SerialNumber);
                    mSensorDataTransHandler.dispatchMessage(msg);

                } else if (!((TireElementDO)mGroupView.get(i).getTag()).SerialNumber.equals(tedo.SerialNumber)) { // Exist >< Unexist

                    // Another tire has taken this slot, so its old status display is reset before
                    // the new tire is tagged.
                    isMatch = true;
                    resetWheelStatus(mGroupView.get(i), mGroupWheelView.get(i));

                }

                // Tagging in each matched case lets the next resume detect a change of tire.
                mGroupView.get(i).setTag(tedo);

                // Any later tire with the same Location is skipped.
                break;
            }

            // No tire has Location i+1: the slot is reset, labelled "?" and untagged, so a tire
            // placed here later is handled as new.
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
        // Gives the activity this fragment's handler again; it is null once onFragmentKeyDown has
        // run.
        mActivity.setDataTransferHandler(mSensorDataTransHandler);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        mActivity.showIllustration(R.drawable.illustration_2, GlobalParams.Illustration_2);
    }

    /**
     * Turns off the handler's connection-status checks and drops it before returning false.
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
        // Inflates the second six-wheel layout without a parent and allows sensor-based
        // orientation.
        View v = LayoutInflater.from(mActivity).inflate(R.layout.fragment_wheel_6_2, null);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    	return v;
    }

	@Override
	protected void initialView(View vParent) {
        // Reads the car placed in the arguments by getInstance.
        final CarElementDO doCarElement = (CarElementDO)getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
        TextView tvNo;
        TextView tvWheel;

        mGroupView = new ArrayList<View>();
        mGroupWheelView = new ArrayList<TextView>();

        // Each of the six blocks looks up slot container iclN and wheel label tvWheel0N, shows "?"
        // on both, clears their background color filters and appends them, keeping index N-1 for
        // slot N.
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

        // Tags and numbers each slot that has a tire; a non-matching tire sets the slot to "?"
        // with a null tag until a later tire matches. E.g. tires at Locations 3 then 1: index 0
        // first shows "?", then "01" tagged with the Location 1 tire. An empty TireList skips the
        // inner loop, leaving the "?" labels from above.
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
        // Constructed after both lists are complete, since the handler takes them along with the
        // car.
        mSensorDataTransHandler = new SensorDataTransHandler(mActivity, mGroupView, mGroupWheelView, doCarElement);
		mActivity.setCustomActionBarTitle(mCarName);
        mActivity.setDataTransferHandler(mSensorDataTransHandler);
	}
}
