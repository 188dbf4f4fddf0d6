/*
 * Lets the user pick a wheel layout for a new car and opens the matching wheel screen. Each button
 * builds a new car record through buildWheelDO, which also adds it to the activity's car list. It
 * then pushes the layout's fragment and offers the second illustration. The car number comes from
 * the arguments set by getInstance and is read in initialView before any click can use it.
 * showIllustration checks a stored status per illustration id and, once it has shown the dialog,
 * calls setIllustrationEnable for that id.
 */
package com.zenmeno.tpms.app;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.garsalix.Utility.ViewAdjuster;
import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.WebServiceDO;

import java.util.UUID;

public class FragmentAdd extends BaseFragment {
	/**
	 * Holds the value passed to getInstance; it stays null when there are no arguments and is then
	 * copied unchanged into DeviceId.
	 */
	public String strCarNum = null;
	public static FragmentAdd getInstance(String strCarAutoNum) {
		FragmentAdd fragment = new FragmentAdd();
		Bundle bundle = new Bundle();
		bundle.putString(GlobalParams.BUNDLE_CAR_NUM, strCarAutoNum);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected void onFragmentResume() {
		mActivity.setCustomActionBarTitle(R.string.add_title);
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mActivity.setActionBarSpeedEnable(false);
	}

	@Override
	protected boolean onFragmentKeyDown() {
		return false;
	}

	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vParent = inflater.inflate(R.layout.fragment_add_car, null);
		return vParent;
	}

	@Override
	protected void initialView(View vParent) {
		// Arguments exist when the fragment is built through getInstance; a fragment made any
		// other way keeps strCarNum null.
		if (getArguments() != null)
			strCarNum = getArguments().getString(GlobalParams.BUNDLE_CAR_NUM);
		((Button) vParent.findViewById(R.id.btnWheel3_1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragmentWheel3_1 fragment = FragmentWheel3_1.getInstance(buildWheelDO(3.1, strCarNum));
				mActivity.gotoSubmainFragment(fragment);
				// The same illustration id is used after every layout choice, so only its stored
				// status decides whether it appears again.
				showIllustration(R.drawable.illustration_2, GlobalParams.Illustration_2);
			}
		});
		((Button) vParent.findViewById(R.id.btnWheel2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragmentWheel2 fragment = FragmentWheel2.getInstance(buildWheelDO(2.0, strCarNum));
				mActivity.gotoSubmainFragment(fragment);
				showIllustration(R.drawable.illustration_2, GlobalParams.Illustration_2);
			}
		});
		((Button) vParent.findViewById(R.id.btnWheel4)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				FragmentWheel4 fragment = FragmentWheel4.getInstance(buildWheelDO(4.0, strCarNum));
				mActivity.gotoSubmainFragment(fragment);
				showIllustration(R.drawable.illustration_2, GlobalParams.Illustration_2);
			}
		});
		((Button) vParent.findViewById(R.id.btnWheel3_2)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				FragmentWheel3_2 fragment = FragmentWheel3_2.getInstance(buildWheelDO(3.2, strCarNum));
				mActivity.gotoSubmainFragment(fragment);
				showIllustration(R.drawable.illustration_2, GlobalParams.Illustration_2);
			}
		});
		((Button) vParent.findViewById(R.id.btnWheel6_1)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				FragmentWheel6_1 fragment = FragmentWheel6_1.getInstance(buildWheelDO(6.1, strCarNum));
				mActivity.gotoSubmainFragment(fragment);
				showIllustration(R.drawable.illustration_2, GlobalParams.Illustration_2);
			}
		});
		((Button) vParent.findViewById(R.id.btnWheel6_2)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				FragmentWheel6_2 fragment = FragmentWheel6_2.getInstance(buildWheelDO(6.2, strCarNum));
				mActivity.gotoSubmainFragment(fragment);
				showIllustration(R.drawable.illustration_2, GlobalParams.Illustration_2);
			}
		});
		((Button) vParent.findViewById(R.id.btnWheel38)).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// The int 38 is widened to 38.0; because it is above 4.0 it gets the six-wheel
				// defaults.
				FragmentWheel38 fragment = FragmentWheel38.getInstance(buildWheelDO(38, strCarNum));
				mActivity.gotoSubmainFragment(fragment);
				showIllustration(R.drawable.illustration_2, GlobalParams.Illustration_2);
			}
		});
		mActivity.setOther(null);
		mActivity.setCustomActionBarTitle(R.string.add_title);
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The first illustration is offered when the chooser is built, under an id separate from
		// the one shown after a choice.
		showIllustration(R.drawable.illustration_1, GlobalParams.Illustration_1);
		mActivity.setActionBarSpeedEnable(false);
	}
	
	/**
	 * Builds the record for a new car: DeviceId gets the car number, CarId a random UUID string
	 * and CarType the layout code. Only codes above 4.0 (6.1, 6.2 and 38) get the six-wheel front
	 * and rear pressure and temperature values. Codes 2.0, 3.1, 3.2 and 4.0 keep the object's
	 * initial values. Each call adds one record to the activity's list before returning it.
	 */
	private WebServiceDO.CarElementDO buildWheelDO(double dWheelType, String strCarName){
		WebServiceDO mWebServiceDO = new WebServiceDO();
		// CarElementDO is an inner class, so it needs an enclosing WebServiceDO instance to be
		// created.
		WebServiceDO.CarElementDO cdoNew = mWebServiceDO.new CarElementDO();
		UUID.randomUUID();
		cdoNew.DeviceId = strCarName;

		cdoNew.CarId = String.valueOf(UUID.randomUUID());
		
		cdoNew.CarType = dWheelType;
		// For 6.1 the test 6.1 > 4.0 holds, so both axles get DEFAULT_6MAX_PRESSURE,
		// DEFAULT_6MIN_PRESSURE and DEFAULT_6_TEMP; for 4.0 the test fails.
		if(dWheelType > 4.0){
			cdoNew.FrontTireMaxPressure = GlobalParams.DEFAULT_6MAX_PRESSURE;
			cdoNew.FrontTireMinPressure = GlobalParams.DEFAULT_6MIN_PRESSURE;
			cdoNew.FrontTemperature = GlobalParams.DEFAULT_6_TEMP;
			
			cdoNew.RearTireMaxPressure = GlobalParams.DEFAULT_6MAX_PRESSURE;
			cdoNew.RearTireMinPressure = GlobalParams.DEFAULT_6MIN_PRESSURE;
			cdoNew.RearTemperature = GlobalParams.DEFAULT_6_TEMP;
		}
		
		mActivity.addCarToList(cdoNew);
		return cdoNew;
	}
	
	/**
	 * Shows drawable iRes in a full-screen dialog only when getIllustrationStatus returns false
	 * for strIllId. Tapping the image releases the dialog's images and dismisses it. Any exception
	 * is printed and swallowed, so a failure just skips the illustration.
	 */
	public void showIllustration(int iRes,String strIllId){
		ReadStoreManager rsm = ReadStoreManager.getInstance(mActivity);
		try {
			if(!rsm.getIllustrationStatus(strIllId)){
				final Dialog dialog = new Dialog(mActivity,
						android.R.style.Theme_Holo_Light_NoActionBar);
				// ColorDrawable(0) is fully transparent, so only the illustration layout itself is
				// visible.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				
				final View vDialog = LayoutInflater.from(mActivity).inflate(
						R.layout.dialog_illustration, null);
	
				// The 1080 by 1920 pair and the stored screen size are given to ViewAdjuster, and
				// the dialog view is adjusted before it becomes the content.
				ViewAdjuster mViewAdjuster = new ViewAdjuster(1080,
						1920,
						GlobalParams.SCREEN_WIDTH, GlobalParams.SCREEN_HEIGHT, true);
				mViewAdjuster.resetViewChild(mActivity, (ViewGroup) vDialog);
				dialog.setContentView(vDialog);
				ImageView ivAd = (ImageView) dialog.findViewById(R.id.ivIllustration);
				ivAd.setImageResource(iRes);
				ivAd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Guards against a tap arriving after the dialog has already been
						// dismissed.
						if (dialog != null && dialog.isShowing()) {
							new ViewAdjuster().releaseImageUnit(mActivity, (ViewGroup) vDialog);
							dialog.dismiss();
						}
					}
				});
				if (!dialog.isShowing()) {
					dialog.show();
				}
				// The id is recorded as soon as the dialog is shown, not when the user dismisses
				// it.
				rsm.setIllustrationEnable(strIllId);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
