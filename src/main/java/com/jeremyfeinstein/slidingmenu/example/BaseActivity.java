/*
 * Base activity for screens with a sliding side menu and a custom action bar. onCreate installs
 * the action bar, puts a MenuListFragment behind the content and configures the SlidingMenu; the
 * public setters then change the title, the optional button and the home icon of that bar. The
 * home icon toggles the menu when the back stack is empty, and otherwise lets the current content
 * fragment handle the press first. showIllustration shows a full-screen image dialog for an id
 * while ReadStoreManager reports it as not yet shown.
 */
package com.jeremyfeinstein.slidingmenu.example;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.garsalix.Utility.ViewAdjuster;
import com.zenmeno.tpms.app.GlobalParams;
import com.zenmeno.tpms.app.MenuListFragment;
import com.zenmeno.tpms.app.R;
import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.ReadStoreManager;

public class BaseActivity extends SlidingFragmentActivity {
	/**
	 * Set in onCreate, either to a new fragment or to the one the fragment manager restored.
	 */
	protected Fragment mMenuFrag = null;
	public SlidingMenu mSlidingMenu = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first, so the custom action bar view exists before any setter below looks up views
		// in it.
		setActionBar();
		
		setBehindContentView(R.layout.menu_frame);
		// After recreation the fragment manager restores the menu fragment itself; adding another
		// would stack a second copy, so the existing one is only looked up.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mMenuFrag = new MenuListFragment();
			((MenuListFragment) mMenuFrag).SetMode("");
			t.replace(R.id.menu_frame, mMenuFrag);
			t.commit();
		} else {
			mMenuFrag = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
		
		// customize the SlidingMenu
		mSlidingMenu = getSlidingMenu();
		// The shadow is half of GlobalParams.SCREEN_WIDTH, for example 540 for a width of 1080.
		mSlidingMenu.setShadowWidth(GlobalParams.SCREEN_WIDTH / 2);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);	
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		// Each opening calls showIllustration, which shows the dialog only while the stored status
		// for that id is false.
		mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				showIllustration(R.drawable.illustration_3, GlobalParams.Illustration_3);
			}
		});
	}
	
	/**
	 * Needs the custom view installed by setActionBar. The size is 50 px scaled by the ratio, so a
	 * ratio of 0.5 gives 25 px.
	 */
	public void setCustomActionBarTitle(String title) {
		ActionBar mActionBar = getActionBar();
		TextView tvTitle = (TextView)mActionBar.getCustomView().findViewById(R.id.tvTitle);		
		tvTitle.setText(title);
		ViewAdjuster viewAdjuster = new ViewAdjuster();
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50.0f * viewAdjuster.getScreenScaleRatio());
	}
	
	/**
	 * Same as the String version, but takes a string resource id.
	 */
	public void setCustomActionBarTitle(int iRes) {
		ActionBar mActionBar = getActionBar();
		TextView tvTitle = (TextView)mActionBar.getCustomView().findViewById(R.id.tvTitle);		
		tvTitle.setText(iRes);
		ViewAdjuster viewAdjuster = new ViewAdjuster();
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50.0f * viewAdjuster.getScreenScaleRatio());
	}
	
	/**
	 * A null listener hides the button and removes its handler; otherwise the button is shown with
	 * the listener.
	 */
	public void setCustomActionBarOther(View.OnClickListener click) {
		ActionBar mActionBar = getActionBar();
		Button btnSetting = (Button)mActionBar.getCustomView().findViewById(R.id.btnSetting);
		if (click != null) {
			btnSetting.setVisibility(Button.VISIBLE);
			btnSetting.setOnClickListener(click);
		} else {
			btnSetting.setVisibility(Button.GONE);
			btnSetting.setOnClickListener(null);
		}
	}
	
	public void setActionBarHomeEnable(boolean isEnable) {
		ActionBar mActionBar = getActionBar();
		ImageView ivHome = (ImageView)mActionBar.getCustomView().findViewById(R.id.ivHome);
		if (isEnable == true) {
			ivHome.setVisibility(ImageView.VISIBLE);
		} else {		
			ivHome.setVisibility(ImageView.GONE);
		}
	}
	
	private void setActionBar() {
		// Layout params of -1, -1 are MATCH_PARENT in both directions, so the custom view fills
		// the bar; the built-in home icon and title are hidden in favour of it.
		final View vActionBar = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
		ActionBar ab = getActionBar();
		ab.setCustomView(vActionBar, new ActionBar.LayoutParams(-1, -1));
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		
		ImageView ivHome = (ImageView)vActionBar.findViewById(R.id.ivHome);
		ivHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no back stack entries the icon toggles the menu, using mSlidingMenu as set
				// by the end of onCreate. Otherwise the fragment in flContent, which must be a
				// BaseFragment, gets setOnKeyDownEvent first, and one entry is popped only when
				// that call returns false.
				if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
					if (mSlidingMenu.isMenuShowing()) {
						mSlidingMenu.showContent();
					} else { 
						mSlidingMenu.showMenu();
					}
				} else {
					BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.flContent);
					if (!fragment.setOnKeyDownEvent()) {
						getSupportFragmentManager().popBackStack();
					}
				} 
			}
		});
	}
	
	public void setMenuContent() {
		// Null only before onCreate has assigned the menu.
		if (mSlidingMenu != null) {
			mSlidingMenu.showContent();
		}
	}
    
    @SuppressWarnings("deprecation")
	public void showIllustration(int iRes, String strIllId) {
		final ReadStoreManager rsm = ReadStoreManager.getInstance(this);
		
		try {
			// Nothing happens once the stored status for strIllId is true.
			if (rsm.getIllustrationStatus(strIllId) == false) {
				final Dialog dialog = new Dialog(BaseActivity.this, android.R.style.Theme_Holo_Light_NoActionBar);
				
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				
				final View vDialog = LayoutInflater.from(BaseActivity.this).inflate(R.layout.dialog_illustration, null);
				// The dialog layout is designed for 1080x1920 and is rescaled to the screen with
				// the fill flag set.
				ViewAdjuster va = new ViewAdjuster(1080, 1920, GlobalParams.SCREEN_WIDTH, GlobalParams.SCREEN_HEIGHT, true);
				va.resetViewChild(BaseActivity.this, (ViewGroup)vDialog);
				
				dialog.setContentView(vDialog);
				
				ImageView ivAd = (ImageView)dialog.findViewById(R.id.ivIllustration);
				ivAd.setImageResource(iRes);
				
				ivAd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							ViewAdjuster va = new ViewAdjuster();
							// Images and backgrounds in the dialog are dropped before it is
							// dismissed.
							va.releaseImageUnit(BaseActivity.this, (ViewGroup)vDialog);
							
							dialog.dismiss();
							
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
					}
				});
				
				if (dialog.isShowing() == false) {
					// Orientation stays locked to portrait while the dialog is up, and goes back
					// to sensor control when the image is tapped to dismiss it.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					dialog.show();
				}
				
				// The status is recorded right after show, before any tap on the image.
				rsm.setIllustrationEnable(strIllId);
			}
		} catch (Exception ex) {
			// Any exception is printed and not rethrown.
			ex.printStackTrace();
		}
    }
}
