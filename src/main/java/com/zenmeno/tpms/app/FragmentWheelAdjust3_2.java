/*
 * Same three-slot drag-and-swap editor of tire serial numbers, built on the
 * fragment_sensor_setting_3_2 layout. initialView loads the car from the arguments, shows each
 * tire in the slot matching its Location, and installs listeners that record the pressed slot and
 * the hovered slot in shared fields. A drop swaps the two slots' texts. The key-down handler turns
 * the slot texts back into the car's tire list, hands it to the activity, shows a notice and goes
 * back.
 */
package com.zenmeno.tpms.app;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.WebServiceDO;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;
import com.zenmeno.tpms.utility.WebServiceDO.TireElementDO;

import java.util.ArrayList;

public class FragmentWheelAdjust3_2 extends BaseFragment {
	/**
	 * Last slot the drag entered; reset to null only by a drop.
	 */
	private View vTargetView = null;
	/**
	 * Slot set on ACTION_DOWN; a long press on it starts the drag.
	 */
	private View vSourceView = null;
	/**
	 * Index i of this list is the slot for Location i+1.
	 */
	private ArrayList<View>   mGroupView;
	private CarElementDO      mCarDO;

	public static FragmentWheelAdjust3_2 getInstance(CarElementDO doCar) {
		FragmentWheelAdjust3_2 fragment = new FragmentWheelAdjust3_2();
		Bundle bundle = new Bundle();
		bundle.putSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO, doCar);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onFragmentResume() {
		mActivity.setCustomActionBarTitle(R.string.adjust_wheel_title);
	}

	@Override
	protected boolean onFragmentKeyDown() {
		CarElementDO doCarElement = (CarElementDO) this.getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		
		doCarElement.TireList.clear();
		// Slot index i-1 is saved as Location i, so the first slot saves as Location 1; non-empty
		// slots are written in slot order.
		for(int i=1;i<=mGroupView.size();i++){
			TextView tvWheelId = (TextView) mGroupView.get(i-1).findViewById(R.id.tvWheelId);
			// Blank slots are skipped rather than saved with an empty serial.
			if(tvWheelId.getText().toString().equals("")) continue;
	    	TireElementDO tedo = new WebServiceDO().new TireElementDO();
	    	tedo.Location = i;
	    	tedo.SerialNumber = tvWheelId.getText().toString();
	    	doCarElement.TireList.add(tedo);
		}
    	
		mActivity.updateCarData(doCarElement); 
		showBaseToast(mActivity.getString(R.string.save_data_notice));
		goBackFragment();
		// True reports the key press as handled.
		return true;
	}

	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(mActivity).inflate(R.layout.fragment_sensor_setting_3_2, null);
		return v;
	}

	@Override
	protected void initialView(final View vParent) {
		// Kept in a field so the setting action and slot filling use the argument car.
		mCarDO = (CarElementDO)this.getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		mGroupView = new ArrayList<View> ();
		final View icl1 = vParent.findViewById(R.id.icl1);
		mGroupView.add(icl1);
		final View icl2 = vParent.findViewById(R.id.icl2);
		mGroupView.add(icl2);
		final View icl3 = vParent.findViewById(R.id.icl3);
		mGroupView.add(icl3);
		
		// Opens FragmentSetting with this car when the activity's extra action is tapped.
		mActivity.setOther(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentSetting fragment = FragmentSetting.getInsatnce(mCarDO);
				changeAddFragment(fragment);
			}
		});	
		
		for(int i=0;i<mGroupView.size();i++)
		{
			TextView tvWheelId = (TextView) mGroupView.get(i).findViewById(R.id.tvWheelId);
			for(TireElementDO tedo : mCarDO.TireList){
				// A tire with Location 2 fills index 1; a Location outside 1 to 3 fills no slot.
				if(i==(tedo.Location-1)){
					tvWheelId.setText(tedo.SerialNumber);
				}
			}
			TextView tvNo = (TextView) mGroupView.get(i).findViewById(R.id.tvNo);
			// Index 2 is shown as "03".
			tvNo.setText(String.format("%02d", i+1));
			
			final View vDrogView = mGroupView.get(i);
			vDrogView.setOnLongClickListener(new View.OnLongClickListener(){
			    @Override
			    public boolean onLongClick(View v) {
			    	// Hiding the pressed slot leaves its place empty during the drag, until the
			    	// drop or the delayed restore shows it again.
			    	vDrogView.setVisibility(View.INVISIBLE);
			    	TextView tvWheelId = (TextView) v.findViewById(R.id.tvWheelId);			    	
			        ClipData.Item item = new ClipData.Item(tvWheelId.getText().toString());
			        String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
			        ClipData data = new ClipData(tvWheelId.getText().toString(), mimeTypes, item);
			        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(vDrogView);
			        // No local state is passed with the drag; both slots are reached through the
			        // shared fields.
			        v.startDrag(data, myShadow, null, 0);
			        return true;
			    }
			});
			
			vDrogView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	vSourceView = v; break;
			        }
					// False lets the long-click listener still see the press.
					return false;
				}
			});
			
			vDrogView.setOnDragListener(new OnDragListener() {
				@Override
				public boolean onDrag(View v, DragEvent event) {
					switch (event.getAction()) {
	                case DragEvent.ACTION_DRAG_ENTERED:
	                	// The hovered slot becomes the drop target, even when it is the dragged
	                	// slot.
	                	vTargetView = v;
	                    break;
	                case DragEvent.ACTION_DROP:
	                	// swap the serial numbers of the dragged and the dropped-on wheel
	                	if(vTargetView!=null){
	                		TextView tvTargetWheelId = (TextView) vTargetView.findViewById(R.id.tvWheelId);
	                		// vSourceView comes from the ACTION_DOWN that started this gesture.
	                		TextView tvSourceWheelId = (TextView) vSourceView.findViewById(R.id.tvWheelId);
		                	String strSourceId = tvSourceWheelId.getText().toString();
		                	String strTargetId = tvTargetWheelId.getText().toString();
		                	tvTargetWheelId.setText(strSourceId);
		                	tvSourceWheelId.setText(strTargetId);
	                	// Both slots are shown again right after the swap instead of waiting for
	                	// the delayed restore.
	                	vTargetView.setVisibility(View.VISIBLE);
	                	}
	                	vSourceView.setVisibility(View.VISIBLE);
	                	// Resetting both fields ends this drag's pairing.
	                	vTargetView = null;
	                	vSourceView = null;
	                	vParent.invalidate();
	                    break;
	                case DragEvent.ACTION_DRAG_ENDED:
	                	// Each of the three slots posts its own restore on ACTION_DRAG_ENDED;
	                	// after 300 ms every slot is visible again, even when nothing was dropped.
	                	new Handler().postDelayed(new Runnable()
	            		{
	            			public void run()
	            			{
	            				for(View view : mGroupView)
	            				view.setVisibility(View.VISIBLE);
	            			}
	            		}, 300);						
	                	break;
	                default:
	                    break;
	                }
	                // Accepting every event keeps each slot a drop target for the whole drag.
	                return true;
				}
			});
		}
		mActivity.setCustomActionBarTitle(R.string.adjust_wheel_title);
	}
}
