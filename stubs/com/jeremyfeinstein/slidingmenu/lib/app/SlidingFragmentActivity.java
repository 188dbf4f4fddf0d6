/*
 * A small working replacement of the SlidingMenu library's SlidingFragmentActivity, which no
 * registry serves. A support FragmentActivity whose content (setContentView) lies above the menu
 * given by setBehindContentView; with setSlidingActionBarEnabled(true) the action bar slides with
 * the content.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mSlidingActionBar = false;
	private boolean mAttached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onStart() {
		// The menu goes into the window before the fragments start, since they are put into views
		// of the menu.
		if (!mAttached) {
			mAttached = true;
			ViewGroup vgParent;
			View vAbove;
			if (mSlidingActionBar) {
				vgParent = (ViewGroup) getWindow().getDecorView();
				vAbove = findViewById(android.R.id.content);
				while (vAbove.getParent() != vgParent) {
					vAbove = (View) vAbove.getParent();
				}
			} else {
				vgParent = (ViewGroup) findViewById(android.R.id.content);
				vAbove = vgParent.getChildAt(0);
			}
			int iIndex = 0;
			if (vAbove != null) {
				iIndex = vgParent.indexOfChild(vAbove);
				vgParent.removeView(vAbove);
				mSlidingMenu.setContent(vAbove);
			}
			vgParent.addView(mSlidingMenu, iIndex, new ViewGroup.LayoutParams(-1, -1));
		}
		super.onStart();
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(LayoutInflater.from(this).inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	/** Takes effect when the activity first starts. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		mSlidingActionBar = slidingActionBarEnabled;
	}
}
