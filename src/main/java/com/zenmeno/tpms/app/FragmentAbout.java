/*
 * Shows a static about screen; initialView wires nothing, and each resume only resets the action
 * bar title.
 */
package com.zenmeno.tpms.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeno.tpms.utility.BaseFragment;

public class FragmentAbout extends BaseFragment{
	
	@Override
	protected void onFragmentResume() {
		mActivity.setCustomActionBarTitle(R.string.about_title);
	}
	
	@Override
	protected boolean onFragmentKeyDown() {
		return false;
	}
	
	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null root means the container's layout params are not applied to the inflated top
		// view.
		View vParent = inflater.inflate(R.layout.fragment_about,null);
		return vParent;
	}
	
	@Override
	protected void initialView(View vParent) {

	}
	
	public static FragmentAbout getInstance() {
		FragmentAbout fragment = new FragmentAbout();

		return fragment;
	}
}
