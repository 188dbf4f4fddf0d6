/*
 * Base class for screens hosted in MainActivity. onCreateView calls the subclass hooks onCreatView
 * and then initialView, scales the child views from a 1080x1920 layout to the screen size in
 * GlobalParams, and makes the root consume touches. The class also supplies fragment-swap helpers
 * that slide-animate and mostly push onto the back stack, dialog builders that return a
 * non-cancelable builder for the caller to show, toast and network helpers, and resets for wheel
 * status panels. mActivity is only set in onAttach, so goBackFragment, the orientation code and
 * showCustomAlertDialog need the fragment attached first. setOnFragmentResume and
 * setOnKeyDownEvent let code outside the class run the protected hooks.
 */
package com.zenmeno.tpms.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalix.Utility.ViewAdjuster;
import com.zenmeno.tpms.app.GlobalParams;
import com.zenmeno.tpms.app.MainActivity;
import com.zenmeno.tpms.app.R;

public abstract class BaseFragment extends Fragment {

	/**
	 * Set in onAttach by casting the host, so attaching to any activity that is not a MainActivity
	 * throws ClassCastException.
	 */
	public MainActivity mActivity;

	/**
	 * Must return the fragment's root view, and it must be a ViewGroup, because resetViewChild
	 * casts it and setOnTouchListener is called on it.
	 */
	protected abstract View onCreatView(LayoutInflater inflaterm,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * Receives the same root right after onCreatView and before scaling, so views it adds or
	 * changes are also scaled.
	 */
	protected abstract void initialView(View vParent);

	/**
	 * Runs when setOnFragmentResume is called and again one second after changeScreenOrentation
	 * rebuilds the view.
	 */
	protected abstract void onFragmentResume();

	/**
	 * Its result is handed back unchanged by setOnKeyDownEvent.
	 */
	protected abstract boolean onFragmentKeyDown();

	/**
	 * Replaces whatever is in flContent and records the change on the back stack, so Back restores
	 * the previous fragment; commit() throws if the host has already saved its state.
	 */
	public void changeReplaceFragment(Fragment aFragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		// Arguments are enter, exit, pop-enter and pop-exit animations, in that order; the same
		// four are used by every back-stack helper here.
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_left,
				R.anim.slide_out_left, R.anim.slide_out_right);

		ft.replace(R.id.flContent, aFragment);//replace
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Adds on top of the current fragment instead of replacing it; the new root consumes touches,
	 * so the fragment underneath does not react.
	 */
	public void changeAddFragment(Fragment aFragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_left,
				R.anim.slide_out_left, R.anim.slide_out_right);
		ft.add(R.id.flContent, aFragment);
		ft.addToBackStack(null);
		// Unlike the other helpers this does not throw after state save, but the transaction can
		// be lost if the activity is later restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * The tag lets the fragment be found later through findFragmentByTag; this overload uses the
	 * plain commit().
	 */
	public void changeAddFragment(Fragment aFragment, String Tag) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_left,
				R.anim.slide_out_left, R.anim.slide_out_right);
		ft.add(R.id.flContent, aFragment, Tag);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Same as changeReplaceFragment, but the caller chooses the container id instead of flContent.
	 */
	public void changeTargetReplaceFragment(int LayoutRes, Fragment aFragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_left,
				R.anim.slide_out_left, R.anim.slide_out_right);
		ft.replace(LayoutRes, aFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Adds into a caller-chosen container and pushes the change onto the back stack.
	 */
	public void changeTargetAddFragment(int LayoutRes, Fragment aFragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_left,
				R.anim.slide_out_left, R.anim.slide_out_right);
		ft.add(LayoutRes, aFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * No back-stack entry is made, so Back cannot return to the replaced fragment; only enter and
	 * exit animations are set.
	 */
	public void changeTargetReplaceNonAddBackFragment(int LayoutRes,
			Fragment aFragment, int aniIn, int aniOut) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(aniIn, aniOut);
		ft.replace(LayoutRes, aFragment);
		ft.commit();
	}

	public void goBackFragment() {
		// Undoes the most recent transaction that was added with addToBackStack.
		mActivity.getSupportFragmentManager().popBackStack();
	}

	public void setOnFragmentResume() {
		onFragmentResume();
	}

	public boolean setOnKeyDownEvent() {
		return onFragmentKeyDown();
	}

	/**
	 * Scales every child from the 1080x1920 design size to the stored screen size; this passes
	 * true where showCustomDialog passes false.
	 */
	protected void resetViewChild(View vParent) {
		new ViewAdjuster(1080, 1920, GlobalParams.SCREEN_WIDTH,
				GlobalParams.SCREEN_HEIGHT, true).resetViewChild(getActivity(),
				(ViewGroup) vParent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vParent = onCreatView(inflater, container, savedInstanceState);

		initialView(vParent);

		// Scaling runs after initialView, so the whole finished view tree is adjusted.
		resetViewChild(vParent);
		// Swallow touches so they don't reach fragments underneath
		vParent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return vParent;
	}

	/**
	 * Returns true only when an active network exists and reports connected; with no active
	 * network (for example, airplane mode) netInfo is null and the result is false.
	 */
	protected boolean checkNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the dialog but does not show it; the caller must call show() or create() on the
	 * result.
	 */
	protected AlertDialog.Builder showDefaultDialog(int iconResId, String title, String message, String charOK,
			OnClickListener btnOK, String charCancel,
			OnClickListener btnCancel) {
		AlertDialog.Builder defaultDailog = new AlertDialog.Builder(
				getActivity()).setTitle(title)
				.setMessage(message);
		// The icon is set only for a positive resource id, so 0 means no icon.
		if (iconResId > 0) {
			defaultDailog.setIcon(iconResId);
		}
		// A button is added only when its listener is non-null, so passing a null listener drops
		// that button even if a label is given.
		if (btnOK != null) {
			defaultDailog.setPositiveButton(charOK, btnOK);
		}
		if (btnCancel != null) {
			defaultDailog.setNegativeButton(charCancel, btnCancel);
		}
		// Back and outside touches do not dismiss the dialog, so without any button it can only be
		// closed from code.
		defaultDailog.setCancelable(false);
		return defaultDailog;
	}

	/**
	 * Same as the String version, but the title, message and button labels are string resource
	 * ids.
	 */
	protected AlertDialog.Builder showDefaultDialog(int iconResId, int title, int message, int charOK,
			OnClickListener btnOK, int charCancel,
			OnClickListener btnCancel) {
		AlertDialog.Builder defaultDailog = new AlertDialog.Builder(
				getActivity()).setTitle(title)
				.setMessage(message);
		if (iconResId > 0) {
			defaultDailog.setIcon(iconResId);
		}
		if (btnOK != null) {
			defaultDailog.setPositiveButton(charOK, btnOK);
		}
		if (btnCancel != null) {
			defaultDailog.setNegativeButton(charCancel, btnCancel);
		}
		defaultDailog.setCancelable(false);
		return defaultDailog;
	}
	
	
	/**
	 * Same rules as showDefaultDialog but with no title.
	 */
	protected AlertDialog.Builder showDefaultNoTitleDialog(int iconResId,
			String message, String charOK, OnClickListener btnOK,
			String charCancel, OnClickListener btnCancel) {
		AlertDialog.Builder defaultDailog = new AlertDialog.Builder(
				getActivity())
				.setMessage(message);
		if (iconResId > 0) {
			defaultDailog.setIcon(iconResId);
		}
		if (btnOK != null) {
			defaultDailog.setPositiveButton(charOK, btnOK);
		}
		if (btnCancel != null) {
			defaultDailog.setNegativeButton(charCancel, btnCancel);
		}
		defaultDailog.setCancelable(false);
		return defaultDailog;
	}

	
	
	/**
	 * Shows only an optional icon and buttons, with no title or message.
	 */
	protected AlertDialog.Builder showNoTitleNoContentDialog(int iconResId, 
			String charOK, OnClickListener btnOK,
			String charCancel, OnClickListener btnCancel) {
		AlertDialog.Builder defaultDailog = new AlertDialog.Builder(
				getActivity());
		if (iconResId > 0) {
			defaultDailog.setIcon(iconResId);
		}
		if (btnOK != null) {
			defaultDailog.setPositiveButton(charOK, btnOK);
		}
		if (btnCancel != null) {
			defaultDailog.setNegativeButton(charCancel, btnCancel);
		}
		defaultDailog.setCancelable(false);
		return defaultDailog;
	}
	
	/**
	 * The key listener still receives key events such as Back even though the dialog is
	 * non-cancelable, which lets the caller handle Back itself.
	 */
	protected AlertDialog.Builder showDefaultDialogWithKeyBack(int iconResId, String title, String message, String charOK,
			OnClickListener btnOK, String charCancel,
			OnClickListener btnCancel, OnKeyListener onKey) {
		AlertDialog.Builder defaultDailog = new AlertDialog.Builder(
				getActivity()).setTitle(title)
				.setMessage(message);
		if (iconResId > 0) {
			defaultDailog.setIcon(iconResId);
		}
		if (btnOK != null) {
			defaultDailog.setPositiveButton(charOK, btnOK);
		}
		if (btnCancel != null) {
			defaultDailog.setNegativeButton(charCancel, btnCancel);
		}
		if(onKey != null){
			defaultDailog.setOnKeyListener(onKey);
		}
		defaultDailog.setCancelable(false);
		return defaultDailog;
	}

	/**
	 * Builds a borderless, non-cancelable dialog from a layout resource, scaled like the fragment
	 * views, and returns it unshown.
	 */
	protected Dialog showCustomDialog(int bkResId) {
		Dialog customDialog = new Dialog(getActivity());
		Window window = customDialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		window.setGravity(Gravity.CENTER);
		// A ColorDrawable with no color is transparent, so only the inflated layout is visible.
		window.setBackgroundDrawable(new ColorDrawable());
		// requestFeature must come before setContentView, or Android throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater verifyFactory = LayoutInflater.from(getActivity());
		// The layout is inflated with no parent, so layout parameters on its root element are not
		// applied; the root must be a ViewGroup for the scaling cast below.
		View verifyView = verifyFactory.inflate(bkResId, null);
		customDialog.setContentView(verifyView);


		new ViewAdjuster(1080,1920,GlobalParams.SCREEN_WIDTH,GlobalParams.SCREEN_HEIGHT,false).resetViewChild(getActivity(), (ViewGroup) verifyView);

		customDialog.setCancelable(false);
		return customDialog;

	}
	
	
	/**
	 * Wraps a caller-built view in a non-cancelable builder; it uses mActivity, so it needs
	 * onAttach to have run.
	 */
	protected AlertDialog.Builder showCustomAlertDialog(View v) {
		AlertDialog.Builder defaultDailog = new AlertDialog.Builder(mActivity);
		defaultDailog.setView(v);
		defaultDailog.setCancelable(false);
		return defaultDailog;
	}
	
	/**
	 * Swaps the fragment in flContent with no animation and no back-stack entry, through the
	 * activity's fragment manager.
	 */
	protected void chnageFragment(Fragment fragment) {
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.flContent, fragment).commit();
	}

	protected void showBaseToast(String Message) {
		Toast.makeText(getActivity(), Message , Toast.LENGTH_SHORT).show();
	}
	
	
	protected void showBaseToast(int iMessageRes) {
		Toast.makeText(getActivity(), iMessageRes ,Toast.LENGTH_SHORT).show();
	}

	/**
	 * Searches the whole activity, not just this fragment's view; a missing id gives a
	 * NullPointerException and a non-TextView gives a ClassCastException.
	 */
	protected void setBaseTextView(int ResId, String Word) {
		((TextView) getActivity().findViewById(ResId)).setText(Word);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails for any host that is not a MainActivity.
		mActivity = (MainActivity) activity;
	}

	/**
	 * Rotations 0 and 270 leave the action bar and the sliding menu unchanged.
	 */
	private void checkOrientation() {
		int rotation = mActivity.getWindowManager().getDefaultDisplay()
				.getRotation();
		if (rotation == Surface.ROTATION_90) {
			// 90屏幕横向，保持ActionBar
			mActivity.getActionBar().show();
			mActivity.mSlidingMenu.setSlidingEnabled(true);
		}
		if (rotation == Surface.ROTATION_180) {
			// 180屏幕反向，去除ActionBar
			mActivity.getActionBar().hide();
		}
	}

	/**
	 * Applies orientation-specific chrome and then rebuilds this fragment's view.
	 */
	public void changeScreenOrentation(Configuration newConfig) {
		// Sliding is turned off first and turned back on only in portrait, so landscape and
		// undefined orientations leave it disabled.
		mActivity.mSlidingMenu.setSlidingEnabled(false);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mActivity.getActionBar().hide();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mActivity.getActionBar().show();
			mActivity.mSlidingMenu.setSlidingEnabled(true);
		}
		
		// Detach and reattach to rebuild the view for the new orientation
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(this);
		ft.attach(this);
		ft.commitAllowingStateLoss();
		// Runs onFragmentResume 1000 ms later, after the rebuilt view exists; new Handler() binds
		// to the calling thread's looper, so this must be called on a looper thread such as the UI
		// thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				onFragmentResume();
				
			}
		}, 1000);
	}

	/**
	 * Returns a wheel panel to its empty state: it blanks the pressure, temperature and init text
	 * and sets every status icon back to its default image. The tvNo text is kept.
	 */
	public void resetWheelStatus(View vgWheelStatus ,TextView vWheel) {
		TextView tvNo = (TextView) vgWheelStatus.findViewById(R.id.tvNo);
		TextView tvWheelPressure = (TextView) vgWheelStatus
				.findViewById(R.id.tvWheelPressure);
		TextView tvWheelTemp = (TextView) vgWheelStatus
				.findViewById(R.id.tvWheelTemp);
		TextView tvInit = (TextView) vgWheelStatus.findViewById(R.id.tvInit);

		ImageView ivConnectStatus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivConnectStatus);
		ImageView ivDecompressionStatus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivDecompressionStatus);
		ImageView ivPressureStatus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivPressureStatus);
		ImageView ivTempureStataus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivTempureStataus);
		ImageView ivBatteryStatus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivBatteryStatus);

		tvWheelPressure.setText("");
		tvWheelTemp.setText("");
		tvInit.setText("");
		ivConnectStatus.setImageResource(R.drawable.status_connect_disable);
		ivDecompressionStatus
				.setImageResource(R.drawable.status_decompression_normal);
		ivPressureStatus.setImageResource(R.drawable.status_pressure_normal);
		ivTempureStataus.setImageResource(R.drawable.status_tempure_normal);
		ivBatteryStatus.setImageResource(R.drawable.status_battery_normal);

		// Dropping the tag removes any data that was attached to this panel.
		vgWheelStatus.setTag(null);
		// Both backgrounds must be non-null, or clearColorFilter throws a NullPointerException.
		vWheel.getBackground().clearColorFilter();
		tvNo.getBackground().clearColorFilter();

	}

	
	/**
	 * Same reset as resetWheelStatus, but it takes no wheel view, clears only tvNo's tint and
	 * keeps the panel's tag.
	 */
	public void reset38WheelStatus(View vgWheelStatus) {
		TextView tvNo = (TextView) vgWheelStatus.findViewById(R.id.tvNo);
		TextView tvWheelPressure = (TextView) vgWheelStatus
				.findViewById(R.id.tvWheelPressure);
		TextView tvWheelTemp = (TextView) vgWheelStatus
				.findViewById(R.id.tvWheelTemp);
		TextView tvInit = (TextView) vgWheelStatus.findViewById(R.id.tvInit);

		ImageView ivConnectStatus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivConnectStatus);
		ImageView ivDecompressionStatus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivDecompressionStatus);
		ImageView ivPressureStatus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivPressureStatus);
		ImageView ivTempureStataus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivTempureStataus);
		ImageView ivBatteryStatus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivBatteryStatus);

		tvWheelPressure.setText("");
		tvWheelTemp.setText("");
		tvInit.setText("");
		ivConnectStatus.setImageResource(R.drawable.status_connect_disable);
		ivDecompressionStatus
				.setImageResource(R.drawable.status_decompression_normal);
		ivPressureStatus.setImageResource(R.drawable.status_pressure_normal);
		ivTempureStataus.setImageResource(R.drawable.status_tempure_normal);
		ivBatteryStatus.setImageResource(R.drawable.status_battery_normal);


		tvNo.getBackground().clearColorFilter();

	}

	/**
	 * Same as the two-argument resetWheelStatus, except that the panel's tag is left in place.
	 */
	public void resetWheelStatus(View vgWheelStatus, TextView vWheel, boolean isTest) {
		TextView tvNo = (TextView) vgWheelStatus.findViewById(R.id.tvNo);
		TextView tvWheelPressure = (TextView) vgWheelStatus
				.findViewById(R.id.tvWheelPressure);
		TextView tvWheelTemp = (TextView) vgWheelStatus
				.findViewById(R.id.tvWheelTemp);
		TextView tvInit = (TextView) vgWheelStatus.findViewById(R.id.tvInit);

		ImageView ivConnectStatus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivConnectStatus);
		ImageView ivDecompressionStatus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivDecompressionStatus);
		ImageView ivPressureStatus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivPressureStatus);
		ImageView ivTempureStataus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivTempureStataus);
		ImageView ivBatteryStatus = (ImageView) vgWheelStatus
				.findViewById(R.id.ivBatteryStatus);

		tvWheelPressure.setText("");
		tvWheelTemp.setText("");
		tvInit.setText("");
		ivConnectStatus.setImageResource(R.drawable.status_connect_disable);
		ivDecompressionStatus
				.setImageResource(R.drawable.status_decompression_normal);
		ivPressureStatus.setImageResource(R.drawable.status_pressure_normal);
		ivTempureStataus.setImageResource(R.drawable.status_tempure_normal);
		ivBatteryStatus.setImageResource(R.drawable.status_battery_normal);

		vWheel.getBackground().clearColorFilter();
		tvNo.getBackground().clearColorFilter();

	}
}
