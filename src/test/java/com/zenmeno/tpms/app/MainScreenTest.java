/*
 * Drives MainActivity through Robolectric, started offline by AppTestSupport, and checks its
 * sliding menu and the car list shown in lvContent. Each test clicks real views, then calls idle()
 * so posted work and fragment transactions run before anything is asserted. The helpers at the end
 * look up menu buttons inside menu_frame and build car rows straight from the list's adapter.
 */
package com.zenmeno.tpms.app;

import static com.zenmeno.tpms.app.AppTestSupport.idle;
import static com.zenmeno.tpms.app.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeno.tpms.utility.ReadStoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's sliding menu and the offline car list, started from HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Set by startOffline at the start of each test and read by every helper.
	 */
	private MainActivity mMain;

	@Test
	public void homeIconTogglesTheMenuAndTheFirstOpenShowsItsIllustrationOnce() {
		startOffline();
		// The home icon lives in the action bar's custom view, not in the activity layout.
		View ivHome = mMain.getActionBar().getCustomView().findViewById(R.id.ivHome);
		View vMenu = mMain.findViewById(R.id.menu_frame);
		assertTrue(mMain.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuListFragment);
		assertFalse(mMain.mSlidingMenu.isMenuShowing());
		assertFalse(vMenu.isShown());

		ivHome.performClick();
		idle();
		assertTrue(mMain.mSlidingMenu.isMenuShowing());
		assertTrue(vMenu.isShown());
		// Opening the menu the first time shows a dialog whose image is the third illustration;
		// tapping that image closes the dialog.
		Dialog dlg = ShadowDialog.getLatestDialog();
		ImageView ivIll = (ImageView) dlg.findViewById(R.id.ivIllustration);
		assertEquals(R.drawable.illustration_3, shadowOf(ivIll.getDrawable()).getCreatedFromResId());
		ivIll.performClick();
		assertFalse(dlg.isShowing());

		ivHome.performClick();
		idle();
		assertFalse(mMain.mSlidingMenu.isMenuShowing());
		assertFalse(vMenu.isShown());
		ivHome.performClick();
		idle();
		assertTrue(mMain.mSlidingMenu.isMenuShowing());
		// The latest dialog is still the one from the first opening, so reopening the menu showed
		// no new illustration.
		assertSame(dlg, ShadowDialog.getLatestDialog());
	}

	@Test
	public void offlineCarsAreAddedPickedDeletedAndTheMenuReturnsHome() {
		startOffline();
		// no car yet: the add screen is shown
		assertTrue(top(mMain) instanceof FragmentAdd);
		mMain.findViewById(R.id.btnWheel4).performClick();
		idle();
		// The menu is opened by code here; choosing Add from it must close it again.
		mMain.mSlidingMenu.showMenu();
		menuButton(R.id.btnAdd).performClick();
		idle();
		assertFalse(mMain.mSlidingMenu.isMenuShowing());
		mMain.findViewById(R.id.btnWheel3_1).performClick();
		idle();
		assertTrue(top(mMain) instanceof FragmentWheel3_1);
		// Two cars now: the four-wheel one added first and the 3_1 one added through the menu.
		assertEquals(2, cars().getCount());

		// the car added first is the second row; picking it shows its wheel screen
		View vRow = row(1);
		assertEquals(mMain.getString(R.string.menu_car_auto_number_unit) + "1",
				((TextView) vRow.findViewById(R.id.tvCarName)).getText().toString());
		mMain.mSlidingMenu.showMenu();
		vRow.performClick();
		idle();
		assertFalse(mMain.mSlidingMenu.isMenuShowing());
		assertTrue(top(mMain) instanceof FragmentWheel4);
		// Picking the row makes that car the monitored one, and its CarType of 4 matches the
		// four-wheel layout it was added with.
		assertEquals(4.0, ReadStoreManager.getInstance(mMain).getMonitorCarData().CarType, 0);

		// Row 0 is the newer 3_1 car. Deleting it needs the confirm dialog's positive button, and
		// the wheel screen of the picked car stays on top afterwards.
		row(0).findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, cars().getCount());
		assertEquals(1, ReadStoreManager.getInstance(mMain).getCarData().ResponseData.CarList.size());
		assertTrue(top(mMain) instanceof FragmentWheel4);

		// Logging out from the menu starts HomeActivity and finishes the main screen.
		menuButton(R.id.btnLogout).performClick();
		idle();
		Intent next = shadowOf(mMain).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(mMain.isFinishing());
	}

	private void startOffline() {
		mMain = AppTestSupport.startOffline().get();
	}

	private View menuButton(int iId) {
		return mMain.findViewById(R.id.menu_frame).findViewById(iId);
	}

	private ListAdapter cars() {
		return ((ListView) mMain.findViewById(R.id.lvContent)).getAdapter();
	}

	/**
	 * Builds a fresh row view for iPosition from the adapter, with no view to recycle, so its
	 * texts and buttons reflect the adapter's data at that moment.
	 */
	private View row(int iPosition) {
		ListView lv = (ListView) mMain.findViewById(R.id.lvContent);
		return lv.getAdapter().getView(iPosition, null, lv);
	}
}
