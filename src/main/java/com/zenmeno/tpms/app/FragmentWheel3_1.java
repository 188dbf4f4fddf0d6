/*
 * Shows a car's tires as three numbered wheel slots and routes sensor readings for them to a
 * SensorDataTransHandler. getInstance puts the car in the fragment arguments and clears stored
 * scan data for its tires. initialView builds the slot lists, tags each slot view with the tire
 * whose Location matches it, and creates the handler from those lists. onFragmentResume reads
 * those tags to decide, slot by slot, whether to replay a stored reading, reset the wheel or blank
 * it. onFragmentKeyDown stops the handler's connection checks and drops it.
 */
package com.zenmeno.tpms.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.SensorDataTransHandler;
import com.zenmeno.tpms.utility.WebServiceDO;

import java.util.ArrayList;

public class FragmentWheel3_1 extends BaseFragment{

    /**
     * Slot container views in wheel order, where index i is Location i+1; each view's tag holds
     * the TireElementDO last bound to it, or null, and onFragmentResume compares against it.
     */
    private ArrayList<View> mGroupView;
    /**
     * Wheel-diagram labels, kept parallel to mGroupView so one index addresses both views of a
     * slot.
     */
    private ArrayList<TextView> mGroupWheelView;
    private String mCarName = "";
    /**
     * Created at the end of initialView and set to null by onFragmentKeyDown.
     */
    private SensorDataTransHandler mSensorDataTransHandler = null;

    /**
     * Readings stored under each tire serial number are removed here, so a reading left from
     * before this screen cannot be replayed by onFragmentResume.
     */
    public static FragmentWheel3_1 getInstance(WebServiceDO.CarElementDO cdo){
        FragmentWheel3_1 fragment = new FragmentWheel3_1();
        Bundle bundle = new Bundle();
        bundle.putSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO,cdo);
        fragment.setArguments(bundle);
        ReadStoreManager rsm = ReadStoreManager.getInstance(fragment.getActivity());
        for(WebServiceDO.TireElementDO tedo:cdo.TireList){
            rsm.removeScanData(tedo.SerialNumber);
        }
        return fragment;
    }

    @Override
    protected void onFragmentResume() {
        final WebServiceDO.CarElementDO doCarElement = (WebServiceDO.CarElementDO)getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
        ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);

        // Each slot takes the first tire in TireList whose 1-based Location equals its index plus
        // one; for example Location 3 binds index 2 and is labelled "03", and a tire with a
        // Location outside 1 to 3 binds no slot.
        for(int i =0;i<mGroupView.size();i++){
            boolean isMatch = false;
            for (WebServiceDO.TireElementDO tedo : doCarElement.TireList) {
                if (i == tedo.Location-1) {
                    isMatch = true;
                    ((TextView)mGroupView.get(i).findViewById(R.id.tvNo)).setText(String.format("%02d", i + 1));
                    mGroupWheelView.get(i).setText(String.format("%02d", i + 1));
                    if(mGroupView.get(i).getTag()==null){
                        // first time this slot is bound; nothing to refresh or reset
                    }else if(((WebServiceDO.TireElementDO)mGroupView.get(i).getTag()).SerialNumber.equals(tedo.SerialNumber)) {

                        // The same sensor is still in this slot, so its stored reading is handed
                        // to the handler as a HANDLER_DATA message. dispatchMessage handles it on this thread
                        // instead of queueing it.
                        Message msg = new Message();
                        msg.what = GlobalParams.HANDLER_DATA;
                        msg.obj = rsm.getScanData(tedo.SerialNumber);
                        mSensorDataTransHandler.dispatchMessage(msg);
                    }else if(!((WebServiceDO.TireElementDO)mGroupView.get(i).getTag()).SerialNumber.equals(tedo.SerialNumber)){
                        // A different sensor now holds the slot, so resetWheelStatus is applied to
                        // both of its views instead of replaying anything.
                        resetWheelStatus(mGroupView.get(i),mGroupWheelView.get(i));
                    }

                    // Stored so the next resume compares against this tire's serial number.
                    mGroupView.get(i).setTag(tedo);
                    break;
                }
            }
            // No tire claims this slot, so it is reset, shown as "?" and untagged, and a tire
            // placed here later counts as a first binding.
            if(!isMatch){
                resetWheelStatus(mGroupView.get(i),mGroupWheelView.get(i));
                ((TextView)mGroupView.get(i).findViewById(R.id.tvNo)).setText("?");
                mGroupWheelView.get(i).setText("?");
                mGroupView.get(i).setTag(null);
            }
        }

        // Rebound on each resume so the settings screen opens with this car.
        mActivity.setOther(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                FragmentSetting fragment = FragmentSetting.getInsatnce(doCarElement);
                changeAddFragment(fragment);
            }
        });

        mCarName = doCarElement.DeviceId;
        mActivity.setCustomActionBarTitle(mCarName);

        // Registered again on resume so incoming sensor data reaches this fragment's handler.
        mActivity.setDataTransferHandler(mSensorDataTransHandler);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        mActivity.showIllustration(R.drawable.illustration_2,GlobalParams.Illustration_2);
    }

    @Override
    protected boolean onFragmentKeyDown() {
        // The null check makes a repeated call do nothing; the field then stays null until
        // initialView runs again.
        if (mSensorDataTransHandler != null) {
        	mSensorDataTransHandler.disableCheckConnectStatus();
            mSensorDataTransHandler = null;
        }
        // Returns false in every case.
        return false;
    }

    @Override
    protected View onCreatView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
        // Inflated with a null parent, so layout params on the root of the layout are not applied
        // from a container.
        View v = LayoutInflater.from(mActivity).inflate(R.layout.fragment_wheel_3_1,null);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        return v;
    }

    @Override
    protected void initialView(View vParent) {
        final WebServiceDO.CarElementDO doCarElement = (WebServiceDO.CarElementDO)getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);

        // Three slots are collected in order 1 to 3; each starts as "?" with its background color
        // filter cleared so no earlier tint remains.
        mGroupView = new ArrayList<View>();
        mGroupWheelView = new ArrayList<TextView>();

        View icl1 = vParent.findViewById(R.id.icl1);
        TextView tvNo1 = (TextView)icl1.findViewById(R.id.tvNo);
        TextView tvWheel01 = (TextView)vParent.findViewById(R.id.tvWheel01);
        tvNo1.setText("?");
        tvNo1.getBackground().clearColorFilter();
        tvWheel01.setText("?");
        tvWheel01.getBackground().clearColorFilter();
        mGroupView.add(icl1);
        mGroupWheelView.add(tvWheel01);

        View icl2 = vParent.findViewById(R.id.icl2);
        TextView tvNo2 = (TextView)icl2.findViewById(R.id.tvNo);
        TextView tvWheel02 = (TextView)vParent.findViewById(R.id.tvWheel02);
        tvNo2.setText("?");
        tvNo2.getBackground().clearColorFilter();
        tvWheel02.setText("?");
        tvWheel02.getBackground().clearColorFilter();
        mGroupView.add(icl2);
        mGroupWheelView.add(tvWheel02);

        View icl3 = vParent.findViewById(R.id.icl3);
        TextView tvNo3 = (TextView)icl3.findViewById(R.id.tvNo);
        TextView tvWheel03 = (TextView)vParent.findViewById(R.id.tvWheel03);
        tvNo3.setText("?");
        tvNo3.getBackground().clearColorFilter();
        tvWheel03.setText("?");
        tvWheel03.getBackground().clearColorFilter();
        mGroupView.add(icl3);
        mGroupWheelView.add(tvWheel03);

        mActivity.setOther(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                FragmentSetting fragment = FragmentSetting.getInsatnce(doCarElement);
                changeAddFragment(fragment);
            }
        });

        // Within one slot the else branch runs for each tire before the match, so its "?" and null
        // tag survive only when no tire matches; with an empty TireList the slots keep the "?" set
        // above.
        for(int i=0;i< mGroupView.size();i++){

            for (WebServiceDO.TireElementDO tedo : doCarElement.TireList) {

                if(i == tedo.Location-1) {

                    mGroupView.get(i).setTag(tedo);
                    ((TextView)mGroupView.get(i).findViewById(R.id.tvNo)).setText(String.format("%02d",i + 1));
                    mGroupWheelView.get(i).setText(String.format("%02d", i + 1));
                    break;
                }else{
                    mGroupView.get(i).setTag(null);
                    ((TextView)mGroupView.get(i).findViewById(R.id.tvNo)).setText("?");
                    mGroupWheelView.get(i).setText("?");
                }
            }
        }

        mCarName = doCarElement.DeviceId;
        // Built only after the lists are filled and tagged, because it receives them;
        // onFragmentResume dispatches stored readings to this instance.
        mSensorDataTransHandler = new SensorDataTransHandler(mActivity, mGroupView,mGroupWheelView, doCarElement);
        mActivity.setCustomActionBarTitle(mCarName);
        mActivity.setDataTransferHandler(mSensorDataTransHandler);
    }

}
