/*
 * Lets the user move tire sensor serial numbers between three wheel slots of a car: long-pressing
 * one slot and dropping it on another swaps the two slots' serial texts. initialView reads the
 * CarElementDO from the fragment arguments and fills each slot from its tire Location. It also
 * wires touch, long-click and drag listeners that share the vSourceView and vTargetView fields.
 * The slot texts are the only working state until the key-down handler rebuilds the car's tire
 * list from them, saves it through the activity and returns to the previous fragment.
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

public class FragmentWheelAdjust3_1 extends BaseFragment {
	/**
	 * Slot most recently reported by ACTION_DRAG_ENTERED; it keeps that slot until a drop clears
	 * it.
	 */
	private View vTargetView = null;
	/**
	 * Slot that last received ACTION_DOWN, which is the slot a following long press drags.
	 */
	private View vSourceView = null;
	/**
	 * Slot containers in display order; index i holds the wheel whose Location is i+1.
	 */
	private ArrayList<View>   mGroupView;
	private CarElementDO      mCarDO;

	public static FragmentWheelAdjust3_1 getInstance(CarElementDO doCar) {
		FragmentWheelAdjust3_1 fragment = new FragmentWheelAdjust3_1();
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
		// Location is the 1-based slot index, so the third slot saves as Location 3; because the
		// list was cleared, tires whose Location has no slot here are not kept.
		for(int i=1;i<=mGroupView.size();i++){
			TextView tvWheelId = (TextView) mGroupView.get(i-1).findViewById(R.id.tvWheelId);
			// An empty slot adds no tire entry.
			if(tvWheelId.getText().toString().equals("")) continue;
	    	TireElementDO tedo = new WebServiceDO().new TireElementDO();
	    	tedo.Location = i;
	    	tedo.SerialNumber = tvWheelId.getText().toString();
	    	doCarElement.TireList.add(tedo);
		}
    	
		mActivity.updateCarData(doCarElement); 
		showBaseToast(mActivity.getString(R.string.save_data_notice));
		goBackFragment();
		// Returning true marks the key event as handled after saving and navigating back.
		return true;
	}

	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(mActivity).inflate(R.layout.fragment_sensor_setting_3_1, null);
		return v;
	}

	@Override
	protected void initialView(final View vParent) {
		// The same argument car that the key handler later rewrites.
		mCarDO = (CarElementDO)this.getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		mGroupView = new ArrayList<View> ();
		final View icl1 = vParent.findViewById(R.id.icl1);
		mGroupView.add(icl1);
		final View icl2 = vParent.findViewById(R.id.icl2);
		mGroupView.add(icl2);
		final View icl3 = vParent.findViewById(R.id.icl3);
		mGroupView.add(icl3);
		
		// The activity's extra action opens FragmentSetting for this car.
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
			// If two tires share a Location, the later one in the list decides the slot text.
			for(TireElementDO tedo : mCarDO.TireList){
				if(i==(tedo.Location-1)){
					tvWheelId.setText(tedo.SerialNumber);
				}
			}
			TextView tvNo = (TextView) mGroupView.get(i).findViewById(R.id.tvNo);
			// Slot numbers are two digits, so index 0 shows "01".
			tvNo.setText(String.format("%02d", i+1));
			
			final View vDrogView = mGroupView.get(i);
			vDrogView.setOnLongClickListener(new View.OnLongClickListener(){
			    @Override
			    public boolean onLongClick(View v) {
			    	// The pressed slot is hidden while it is dragged; the drop branch or the
			    	// delayed restore after the drag ends shows it again.
			    	vDrogView.setVisibility(View.INVISIBLE);
			    	TextView tvWheelId = (TextView) v.findViewById(R.id.tvWheelId);			    	
			        // The drag carries the serial as plain text, but the drop branch reads both
			        // texts from the slot views instead of this data.
			        ClipData.Item item = new ClipData.Item(tvWheelId.getText().toString());
			        String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
			        ClipData data = new ClipData(tvWheelId.getText().toString(), mimeTypes, item);
			        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(vDrogView);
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
					// Returning false leaves the touch unconsumed so the long-click listener still
					// fires.
					return false;
				}
			});
			
			vDrogView.setOnDragListener(new OnDragListener() {
				@Override
				public boolean onDrag(View v, DragEvent event) {
					switch (event.getAction()) {
	                case DragEvent.ACTION_DRAG_ENTERED:
	                	// Entering any slot, including the dragged one, makes it the target;
	                	// dropping a slot on itself swaps its text with itself.
	                	vTargetView = v;
	                    break;
	                case DragEvent.ACTION_DROP:
	                	// swap the serial numbers of the dragged and the dropped-on wheel
	                	if(vTargetView!=null){
	                		// The source is the slot that got the last ACTION_DOWN, so the swap
	                		// depends on the touch listener having run first.
	                		TextView tvTargetWheelId = (TextView) vTargetView.findViewById(R.id.tvWheelId);
	                		TextView tvSourceWheelId = (TextView) vSourceView.findViewById(R.id.tvWheelId);
		                	String strSourceId = tvSourceWheelId.getText().toString();
		                	String strTargetId = tvTargetWheelId.getText().toString();
		                	tvTargetWheelId.setText(strSourceId);
		                	tvSourceWheelId.setText(strTargetId);
	                	vTargetView.setVisibility(View.VISIBLE);
	                	}
	                	vSourceView.setVisibility(View.VISIBLE);
	                	// Clearing both references keeps the next drag from reusing slots from
	                	// this one.
	                	vTargetView = null;
	                	vSourceView = null;
	                	vParent.invalidate();
	                    break;
	                case DragEvent.ACTION_DRAG_ENDED:
	                	// Every slot's listener receives ACTION_DRAG_ENDED, so one drag posts
	                	// three restores; each shows all slots after 300 ms, which also covers
	                	// drops outside any slot.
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
	                // Returning true for every event, ACTION_DRAG_STARTED included, keeps each
	                // slot receiving the rest of the drag and accepting the drop.
	                return true;
				}
			});
		}
		mActivity.setCustomActionBarTitle(R.string.adjust_wheel_title);
	}
}
