/*
 * Lets the user swap tire serial numbers among six wheel slots by drag and drop, then saves the
 * resulting order to the car data. initialView loads the car from the arguments, shows each tire's
 * serial number in the slot for its location and gives each slot long-click, touch and drag
 * listeners. A touch-down marks the source slot, drag-location events mark the target slot, and a
 * drop exchanges their texts. onFragmentKeyDown turns the slot texts back into a tire list, passes
 * it to the activity and returns to the previous fragment.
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.WebServiceDO;

import java.util.ArrayList;

public class FragmentWheelAdjust6_2 extends BaseFragment {

	/**
	 * Car taken from the arguments; also handed to the settings screen opened from the activity's
	 * other button.
	 */
	private WebServiceDO.CarElementDO mCarDO;
	/**
	 * The six slot views in order; index i stands for tire location i + 1.
	 */
	private ArrayList<View> mGroupView;
	/**
	 * Slot that most recently got a drag-location event; used and reset on drop.
	 */
	private View vTargetView = null;
	/**
	 * Slot most recently touched down, used as the drag source.
	 */
	private View vSourceView = null;

	public static FragmentWheelAdjust6_2 getInstance(
			WebServiceDO.CarElementDO cdo) {
		FragmentWheelAdjust6_2 fragment = new FragmentWheelAdjust6_2();
		Bundle bundle = new Bundle();
		bundle.putSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO, cdo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onFragmentResume() {
		mActivity.setCustomActionBarTitle(R.string.adjust_wheel_title);
	}

	@Override
	protected boolean onFragmentKeyDown() {
		WebServiceDO.CarElementDO doCarElement = (WebServiceDO.CarElementDO) getArguments()
				.getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		// Rebuilt from scratch, so a tire whose slot text is empty is removed.
		doCarElement.TireList.clear();
		// Locations are 1-based: index 0 becomes Location 1.
		for (int i = 1; i <= mGroupView.size(); i++) {
			TextView tvWheelId = (TextView) mGroupView.get(i - 1).findViewById(
					R.id.tvWheelId);
			if (!tvWheelId.getText().toString().equals("")) {
				WebServiceDO.TireElementDO tedo = new WebServiceDO().new TireElementDO();
				tedo.Location = i;
				tedo.SerialNumber = tvWheelId.getText().toString();
				doCarElement.TireList.add(tedo);
			}
		}
		mActivity.updateCarData(doCarElement);
		showBaseToast(mActivity.getString(R.string.save_data_notice));
		this.goBackFragment();
		return true;
	}

	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.fragment_sensor_setting_6_2, null);
		return v;
	}

	@Override
	protected void initialView(final View vParent) {
		mCarDO = (WebServiceDO.CarElementDO) getArguments()
				.getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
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

		mActivity.setOther(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final FragmentSetting fragment = FragmentSetting
						.getInsatnce(mCarDO);
				changeAddFragment(fragment);
			}
		});

		for (int i = 0; i < mGroupView.size(); i++) {
			TextView tvWheelId = (TextView) mGroupView.get(i).findViewById(
					R.id.tvWheelId);
			for (WebServiceDO.TireElementDO tedo : mCarDO.TireList) {
				// Locations outside 1..6 show nowhere; with a duplicate location, the last
				// matching tire is shown.
				if (i == tedo.Location - 1)
					tvWheelId.setText(tedo.SerialNumber);
			}
			TextView tvNo = (TextView) mGroupView.get(i).findViewById(
					R.id.tvNo);
			// Zero-padded number, so index 5 shows "06".
			tvNo.setText(String.format("%02d", i + 1));

			final View vDrogView = mGroupView.get(i);
			vDrogView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Hides the dragged slot; drop and drag end make it visible again.
					vDrogView.setVisibility(View.INVISIBLE);
					TextView tvWheelId = (TextView) v
							.findViewById(R.id.tvWheelId);
					ClipData.Item item = new ClipData.Item(tvWheelId.getText()
							.toString());
					String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
					ClipData dragData = new ClipData(tvWheelId.getText()
							.toString(), mimeTypes, item);
					View.DragShadowBuilder myShadow = new View.DragShadowBuilder(
							vDrogView);
					// The clip holds the id as plain text, though the drop reads texts from the
					// recorded views instead.
					v.startDrag(dragData, myShadow, null, 0);
					return true;
				}
			});
			vDrogView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						vSourceView = v;
						break;
					}
					// Not consuming the touch lets the long click still be detected.
					return false;
				}
			});
			vDrogView.setOnDragListener(new View.OnDragListener() {
				@Override
				public boolean onDrag(View v, DragEvent event) {
					switch (event.getAction()) {
					case DragEvent.ACTION_DRAG_STARTED:
						break;
					case DragEvent.ACTION_DRAG_ENTERED:
						break;
					case DragEvent.ACTION_DRAG_EXITED:
						break;
					case DragEvent.ACTION_DROP: // 放下事件
						// Exchanges ids: source "X" and target "Y" end as source "Y" and target
						// "X"; dropping on the source slot leaves it as it was.
						if (vTargetView != null) {
							TextView tvTargetWheelId = (TextView) vTargetView
									.findViewById(R.id.tvWheelId);
							TextView tvSourceWheelId = (TextView) vSourceView
									.findViewById(R.id.tvWheelId);
							String strSourceId = tvSourceWheelId.getText()
									.toString();
							String strTargetId = tvTargetWheelId.getText()
									.toString();
							tvTargetWheelId.setText(strSourceId);
							tvSourceWheelId.setText(strTargetId);
						}
						if (vTargetView != null)
							vTargetView.setVisibility(View.VISIBLE);
						if (vSourceView != null)
							vSourceView.setVisibility(View.VISIBLE);
						vTargetView = null;
						vSourceView = null;
						vParent.invalidate();
						break;
					case DragEvent.ACTION_DRAG_ENDED: // 拖动结束事件
						// After 300 ms every slot is shown again, including after a drag that ends
						// without a drop on a slot.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								for (View v : mGroupView) {
									v.setVisibility(View.VISIBLE);
								}
							}
						}, 300);
						break;
					// The last slot to receive a location event becomes the drop target.
					case DragEvent.ACTION_DRAG_LOCATION: // 拖动
						vTargetView = v;
						break;
					default:
						break;
					}
					// Returning true, including for ACTION_DRAG_STARTED, keeps the slot receiving
					// later events of this drag.
					return true;
				}
			});
		}
		mActivity.setCustomActionBarTitle(R.string.adjust_wheel_title);
	}
}
