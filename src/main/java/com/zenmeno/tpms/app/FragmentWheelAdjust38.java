/*
 * Shows 38 numbered wheel positions and lets the user swap the tire serial numbers between any two
 * of them with two taps and a confirm dialog. Each position view carries two tags: WheelOrder
 * keeps its position number and never changes, and WheelTireData holds the serial currently
 * assigned there, or "" when there is none. The first tap is remembered in mTvExchanger and shown
 * in panel icl1. The second tap is shown in icl2 and opens the dialog, and either button clears
 * that pending state. onFragmentKeyDown rebuilds the car's TireList from the tags and passes it to
 * the activity.
 */
package com.zenmeno.tpms.app;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.WebServiceDO;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;
import com.zenmeno.tpms.utility.WebServiceDO.TireElementDO;

import java.text.MessageFormat;
import java.util.ArrayList;

public class FragmentWheelAdjust38 extends BaseFragment {

	/**
	 * The 38 position views, in the order they are added in initialView; the save step walks this
	 * list.
	 */
	private ArrayList<TextView> mWheelTextView = new ArrayList<TextView>();
	/**
	 * The first view picked for a pending swap, or null when no pick is waiting; a tap while it is
	 * null starts a new pair.
	 */
	private TextView mTvExchanger = null;

	public static FragmentWheelAdjust38 getInstance(CarElementDO cdo) {
		FragmentWheelAdjust38 fragment = new FragmentWheelAdjust38();
		Bundle bundle = new Bundle();
		bundle.putSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO, cdo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onFragmentResume() {

	}

	@Override
	protected boolean onFragmentKeyDown() {

		// Location is taken from each view's WheelOrder tag, not from its list index; views whose
		// serial tag is "" are left out. For example, a view tagged with order "7" and serial S
		// becomes the entry Location 7, SerialNumber S.
		CarElementDO doCarElement = (CarElementDO) getArguments()
				.getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		doCarElement.TireList.clear();

		for (int i = 1; i <= mWheelTextView.size(); i++) {
			TextView tvWheel = mWheelTextView.get(i - 1);
			if (tvWheel.getTag(R.id.WheelTireData) != null
					&& !String.valueOf(tvWheel.getTag(R.id.WheelTireData))
							.equals("")) {
				TireElementDO tedo = (new WebServiceDO()).new TireElementDO();
				tedo.Location = Integer.valueOf(String.valueOf(tvWheel
						.getTag(R.id.WheelOrder)));
				tedo.SerialNumber = String.valueOf(tvWheel
						.getTag(R.id.WheelTireData));
				doCarElement.TireList.add(tedo);
			}
		}

		// The car is saved first, and only then are the toast shown and the screen left.
		mActivity.updateCarData(doCarElement);

		showBaseToast(mActivity.getString(R.string.save_data_notice));
		goBackFragment();

		return true;
	}

	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sensor_setting_38, null);
	}

	@Override
	protected void initialView(View vParent) {
		final CarElementDO doCarElement = (CarElementDO) getArguments()
				.getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);

		// The two panels that echo the serial and number of the first and the second pick.
		final View icl1 = vParent.findViewById(R.id.icl1);
		final View icl2 = vParent.findViewById(R.id.icl2);

		final TextView tvWheel01 = (TextView) vParent
				.findViewById(R.id.tvWheel01);
		final TextView tvWheel02 = (TextView) vParent
				.findViewById(R.id.tvWheel02);
		final TextView tvWheel03 = (TextView) vParent
				.findViewById(R.id.tvWheel03);
		final TextView tvWheel04 = (TextView) vParent
				.findViewById(R.id.tvWheel04);
		final TextView tvWheel05 = (TextView) vParent
				.findViewById(R.id.tvWheel05);
		final TextView tvWheel06 = (TextView) vParent
				.findViewById(R.id.tvWheel06);
		final TextView tvWheel07 = (TextView) vParent
				.findViewById(R.id.tvWheel07);
		final TextView tvWheel08 = (TextView) vParent
				.findViewById(R.id.tvWheel08);
		final TextView tvWheel09 = (TextView) vParent
				.findViewById(R.id.tvWheel09);
		final TextView tvWheel10 = (TextView) vParent
				.findViewById(R.id.tvWheel10);
		final TextView tvWheel11 = (TextView) vParent
				.findViewById(R.id.tvWheel11);
		final TextView tvWheel12 = (TextView) vParent
				.findViewById(R.id.tvWheel12);
		final TextView tvWheel13 = (TextView) vParent
				.findViewById(R.id.tvWheel13);
		final TextView tvWheel14 = (TextView) vParent
				.findViewById(R.id.tvWheel14);
		final TextView tvWheel15 = (TextView) vParent
				.findViewById(R.id.tvWheel15);
		final TextView tvWheel16 = (TextView) vParent
				.findViewById(R.id.tvWheel16);
		final TextView tvWheel17 = (TextView) vParent
				.findViewById(R.id.tvWheel17);
		final TextView tvWheel18 = (TextView) vParent
				.findViewById(R.id.tvWheel18);
		final TextView tvWheel19 = (TextView) vParent
				.findViewById(R.id.tvWheel19);
		final TextView tvWheel20 = (TextView) vParent
				.findViewById(R.id.tvWheel20);
		final TextView tvWheel21 = (TextView) vParent
				.findViewById(R.id.tvWheel21);
		final TextView tvWheel22 = (TextView) vParent
				.findViewById(R.id.tvWheel22);
		final TextView tvWheel23 = (TextView) vParent
				.findViewById(R.id.tvWheel23);
		final TextView tvWheel24 = (TextView) vParent
				.findViewById(R.id.tvWheel24);
		final TextView tvWheel25 = (TextView) vParent
				.findViewById(R.id.tvWheel25);
		final TextView tvWheel26 = (TextView) vParent
				.findViewById(R.id.tvWheel26);
		final TextView tvWheel27 = (TextView) vParent
				.findViewById(R.id.tvWheel27);
		final TextView tvWheel28 = (TextView) vParent
				.findViewById(R.id.tvWheel28);
		final TextView tvWheel29 = (TextView) vParent
				.findViewById(R.id.tvWheel29);
		final TextView tvWheel30 = (TextView) vParent
				.findViewById(R.id.tvWheel30);
		final TextView tvWheel31 = (TextView) vParent
				.findViewById(R.id.tvWheel31);
		final TextView tvWheel32 = (TextView) vParent
				.findViewById(R.id.tvWheel32);
		final TextView tvWheel33 = (TextView) vParent
				.findViewById(R.id.tvWheel33);
		final TextView tvWheel34 = (TextView) vParent
				.findViewById(R.id.tvWheel34);
		final TextView tvWheel35 = (TextView) vParent
				.findViewById(R.id.tvWheel35);
		final TextView tvWheel36 = (TextView) vParent
				.findViewById(R.id.tvWheel36);
		final TextView tvWheel37 = (TextView) vParent
				.findViewById(R.id.tvWheel37);
		final TextView tvWheel38 = (TextView) vParent
				.findViewById(R.id.tvWheel38);

		mWheelTextView.add(tvWheel01);
		mWheelTextView.add(tvWheel02);
		mWheelTextView.add(tvWheel03);
		mWheelTextView.add(tvWheel04);
		mWheelTextView.add(tvWheel05);
		mWheelTextView.add(tvWheel06);
		mWheelTextView.add(tvWheel07);
		mWheelTextView.add(tvWheel08);
		mWheelTextView.add(tvWheel09);
		mWheelTextView.add(tvWheel10);
		mWheelTextView.add(tvWheel11);
		mWheelTextView.add(tvWheel12);
		mWheelTextView.add(tvWheel13);
		mWheelTextView.add(tvWheel14);
		mWheelTextView.add(tvWheel15);
		mWheelTextView.add(tvWheel16);
		mWheelTextView.add(tvWheel17);
		mWheelTextView.add(tvWheel18);
		mWheelTextView.add(tvWheel19);
		mWheelTextView.add(tvWheel20);
		mWheelTextView.add(tvWheel21);
		mWheelTextView.add(tvWheel22);
		mWheelTextView.add(tvWheel23);
		mWheelTextView.add(tvWheel24);
		mWheelTextView.add(tvWheel25);
		mWheelTextView.add(tvWheel26);
		mWheelTextView.add(tvWheel27);
		mWheelTextView.add(tvWheel28);
		mWheelTextView.add(tvWheel29);
		mWheelTextView.add(tvWheel30);
		mWheelTextView.add(tvWheel31);
		mWheelTextView.add(tvWheel32);
		mWheelTextView.add(tvWheel33);
		mWheelTextView.add(tvWheel34);
		mWheelTextView.add(tvWheel35);
		mWheelTextView.add(tvWheel36);
		mWheelTextView.add(tvWheel37);
		mWheelTextView.add(tvWheel38);

		// Each panel's serial and number fields are captured here so the click and dialog
		// listeners can fill and clear them.
		final TextView tvFirst = (TextView) icl1.findViewById(R.id.tvWheelId);
		final TextView tvNoFirst = (TextView) icl1.findViewById(R.id.tvNo);
		final TextView tvSecond = (TextView) icl2.findViewById(R.id.tvWheelId);
		final TextView tvNoSecond = (TextView) icl2.findViewById(R.id.tvNo);

		for (final TextView tv : mWheelTextView) {

			// Every view starts with the serial tag "", so the tag is never null, and with
			// WheelOrder fixed to the number it displays. Swaps move only the serial tag.
			tv.setTag(R.id.WheelTireData, "");
			tv.setTag(R.id.WheelOrder, tv.getText().toString());

			for (TireElementDO tedo : doCarElement.TireList) {
				// The view's text must be a decimal number, or parseInt throws. A view showing "7"
				// takes the serial of the TireList entry at Location 7, and if several entries
				// share that Location, the last one wins.
				if (Integer.parseInt(tv.getText().toString()) == tedo.Location) {
					tv.setTag(R.id.WheelTireData, tedo.SerialNumber);
				}
			}

			// Gray marks a position with no tire, black one that holds a serial.
			if (tv.getTag(R.id.WheelTireData).equals("")) {
				tv.setTextColor(Color.GRAY);
			} else {
				tv.setTextColor(Color.BLACK);
			}

			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					// First tap: remember the view and show its serial and number in the first
					// panel.
					if (mTvExchanger == null) {
						mTvExchanger = (TextView) v;
						tvFirst.setText(String.valueOf(((TextView) v)
								.getTag(R.id.WheelTireData)));
						tvNoFirst.setText(((TextView) v).getText().toString());
					} else {
						// Second tap: show this view in the second panel, then ask for
						// confirmation naming both position numbers as message arguments 0 and 1.
						tvSecond.setText(String.valueOf(((TextView) v)
								.getTag(R.id.WheelTireData)));
						tvNoSecond.setText(((TextView) v).getText().toString());

						String strMessage = MessageFormat.format(
								mActivity.getString(R.string.adjust_message),
								String.valueOf(mTvExchanger
										.getTag(R.id.WheelOrder)),
								String.valueOf(((TextView) v)
										.getTag(R.id.WheelOrder)));

						showDefaultDialog(
								0,
								mActivity.getString(R.string.note_title),
								strMessage,
								mActivity.getString(R.string.adjust_confirm),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										// Confirm exchanges only the serial tags of the two picks.
										// Tapping the same view twice exchanges its tag with
										// itself and changes nothing.
										String strFirstId = String
												.valueOf(mTvExchanger.getTag(R.id.WheelTireData));
										mTvExchanger
												.setTag(R.id.WheelTireData,
														String.valueOf(((TextView) v)
																.getTag(R.id.WheelTireData)));
										((TextView) v).setTag(
												R.id.WheelTireData, strFirstId);

										// tv is the view this listener was attached to, which is
										// the same view as v, the second pick.
										if (tv.getTag(R.id.WheelTireData)
												.equals("")
												|| tv.getTag(R.id.WheelTireData) == null) {
											tv.setTextColor(Color.GRAY);
										} else {
											tv.setTextColor(Color.BLACK);
											// The text is reset to the position number from
											// WheelOrder, so the view keeps showing its number and
											// not a serial.
											tv.setText(String.valueOf(tv.getTag(R.id.WheelOrder)));
										}

										if (mTvExchanger
												.getTag(R.id.WheelTireData)
												.equals("")
												|| mTvExchanger
														.getTag(R.id.WheelTireData) == null) {
											mTvExchanger.setTextColor(Color.GRAY);
										} else {
											mTvExchanger.setTextColor(Color.BLACK);
											mTvExchanger.setText(String.valueOf(mTvExchanger.getTag(R.id.WheelOrder)));
										}

										// Clearing the pick and both panels lets the next tap
										// start a new pair.
										mTvExchanger = null;
										tvNoFirst.setText("");
										tvFirst.setText("");
										tvNoSecond.setText("");
										tvSecond.setText("");
									}
								},
								mActivity.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										// Cancel leaves the tags and colors as they were and only
										// drops the pending pick and clears the panels.
										mTvExchanger = null;
										tvNoFirst.setText("");
										tvFirst.setText("");
										tvNoSecond.setText("");
										tvSecond.setText("");
									}
								}).show();
					}

				}
			});
		}
	}

}
