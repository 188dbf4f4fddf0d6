/*
 * Lets the user reorder the serial numbers of two tire slots by dragging one slot onto the other,
 * then saves the new order into the car record. The car record comes from the fragment arguments,
 * and each slot's position in mGroupView sets the 1-based tire Location it shows and saves. A drag
 * uses three listeners on each slot: the touch listener records the source slot, the long-click
 * listener starts the drag, and the drag listener records the target and swaps the two texts on
 * drop. onFragmentKeyDown reads the slot texts back into TireList, hands the record to the
 * activity and leaves the screen.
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
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;
import com.zenmeno.tpms.utility.WebServiceDO.TireElementDO;

import java.util.ArrayList;

public class FragmentWheelAdjust2 extends BaseFragment {

	/**
	 * Car record read from the arguments in initialView; it supplies the starting serials and is
	 * passed on when the settings screen is opened.
	 */
	private CarElementDO mCarDO;
	/**
	 * The two slot views in layout order; index i stands for tire Location i + 1 both when filling
	 * and when saving.
	 */
	private ArrayList<View> mGroupView;

	/**
	 * Target and source of the drag in progress; they are shared by the listeners of both slots,
	 * and the drop step sets both back to null.
	 */
	private View vTargetView = null;
	private View vSourceView = null;

	public static FragmentWheelAdjust2 getInstance(CarElementDO cdo) {
		FragmentWheelAdjust2 fragment = new FragmentWheelAdjust2();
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

		// TireList is rebuilt from the screen rather than edited, so any swaps made by dragging
		// are what get saved.
		CarElementDO doCarElement = (CarElementDO) getArguments()
				.getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		doCarElement.TireList.clear();
		// Location is the 1-based slot index and empty slots are skipped; if only the second slot
		// has text, the list ends up with one entry at Location 2.
		for (int i = 1; i <= mGroupView.size(); i++) {
			TextView tvWheelId = (TextView) mGroupView.get(i - 1).findViewById(
					R.id.tvWheelId);
			if (!tvWheelId.getText().toString().equals("")) {
				TireElementDO tedo = (new WebServiceDO()).new TireElementDO();
				tedo.Location = i;
				tedo.SerialNumber = tvWheelId.getText().toString();
				doCarElement.TireList.add(tedo);
			}
		}

		mActivity.updateCarData(doCarElement);

		showBaseToast(mActivity.getString(R.string.save_data_notice));
		goBackFragment();

		return true;
	}

	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.fragment_sensor_setting_2, null);
		return v;
	}

	@Override
	protected void initialView(final View vParent) {
		mCarDO = (CarElementDO) getArguments().getSerializable(
				GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		mGroupView = new ArrayList<View>();

		View icl1 = vParent.findViewById(R.id.icl1);
		mGroupView.add(icl1);

		View icl2 = vParent.findViewById(R.id.icl2);
		mGroupView.add(icl2);
		// The activity's extra action-bar button opens the settings screen for the same car
		// record.
		mActivity.setOther(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentSetting fragment = FragmentSetting
						.getInsatnce(mCarDO);
				changeAddFragment(fragment);

			}
		});

		for (int i = 0; i < mGroupView.size(); i++) {

			TextView tvWheelId = (TextView) mGroupView.get(i).findViewById(
					R.id.tvWheelId);

			// Location is 1-based, so Location 2 fills index 1, the second slot; if several
			// entries share a Location, the last one in the list wins.
			for (TireElementDO tedo : mCarDO.TireList) {
				if (i == tedo.Location - 1) {
					tvWheelId.setText(tedo.SerialNumber);
				}
			}

			TextView tvNo = (TextView) mGroupView.get(i).findViewById(R.id.tvNo);

			// Slot numbers are zero-padded to two digits, giving "01" and "02".
			tvNo.setText(String.format("%02d", i + 1));

			final View vDrogView = mGroupView.get(i);
			// The pressed slot is hidden while the drag shadow, drawn from that same slot, follows
			// the finger; the slot's serial travels as plain-text ClipData.
			vDrogView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {

					vDrogView.setVisibility(View.INVISIBLE);
					TextView tvWheelId = (TextView) arg0
							.findViewById(R.id.tvWheelId);

					ClipData.Item item = new ClipData.Item(tvWheelId.getText()
							.toString());
					String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
					ClipData dragData = new ClipData(tvWheelId.getText()
							.toString(), mimeTypes, item);
					View.DragShadowBuilder myShadow = new View.DragShadowBuilder(
							vDrogView);
					arg0.startDrag(dragData, // The data to be dragged
							myShadow, // The drag shadow builder
							null, // No need to use local data
							0 // No flags
					);
					return true;
				}
			});
			// Returning false leaves the touch unconsumed, so the long press still fires;
			// ACTION_DOWN comes first, so the source slot is known before the drag begins.
			vDrogView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						vSourceView = v;
						break;
					default:
						break;
					}
					return false;
				}
			});

			vDrogView.setOnDragListener(new View.OnDragListener() {
				public boolean onDrag(View v, DragEvent event) {

					// Returning true for every event, ACTION_DRAG_STARTED included, keeps this
					// slot receiving the rest of the drag's events.
					switch (event.getAction()) {
					case DragEvent.ACTION_DRAG_STARTED:
						break;
					case DragEvent.ACTION_DRAG_ENTERED:
						break;
					case DragEvent.ACTION_DRAG_EXITED:
						break;
					case DragEvent.ACTION_DRAG_LOCATION:
						// Location events reach only the view under the pointer, so the target is
						// the last slot the drag moved over.
						vTargetView = v;
						break;
					// The drop swaps the two slots' texts; dropping a slot back onto itself swaps
					// its text with itself and changes nothing.
					case DragEvent.ACTION_DROP:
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
							vTargetView.setVisibility(View.VISIBLE);
						}

						vSourceView.setVisibility(View.VISIBLE);
						vTargetView = null;
						vSourceView = null;
						vParent.invalidate();
						break;
					case DragEvent.ACTION_DRAG_ENDED:
						// ACTION_DRAG_ENDED reaches each slot that accepted the drag, so one
						// runnable is posted per slot; after 300 ms all slots are visible again,
						// which also covers a drag released outside every slot.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								for (View view : mGroupView) {
									view.setVisibility(View.VISIBLE);
								}
							}
						}, 300);

						break;
					default:
						break;
					}
					return true;
				}
			});
		}

		// The title is also set in onFragmentResume, so it shows after the first layout and after
		// later resumes.
		mActivity.setCustomActionBarTitle(R.string.adjust_wheel_title);
	}
}
