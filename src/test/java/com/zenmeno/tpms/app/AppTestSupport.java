package com.zenmeno.tpms.app;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenmeno.tpms.utility.ReadStoreManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** What the screen tests share: a fresh install started offline from HomeActivity, and small look-ups. */
final class AppTestSupport {
	static final String LOG = "/data/data/com.zenmeno.tpms.app/Log.csv";

	private AppTestSupport() {
	}

	/**
	 * Home, offline, the MainActivity it starts. Robolectric keeps static fields from test to test, so the
	 * store singleton (it binds its preferences, static too, to the application it first saw; both are set
	 * again together on the next getInstance) and the log file of the last test are dropped first.
	 * AsyncTasks run at once, so that the screen is settled when this returns.
	 */
	static ActivityController<MainActivity> startOffline() {
		resetStore();
		// the car list's AsyncTask runs at once; its answer still comes through the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new File(LOG).getParentFile().mkdirs();
		new File(LOG).delete();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.homebtnLoginoffline).performClick();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		idle();
		return controller;
	}

	/**
	 * A new phone's store, bound at once to this test's application: timers of earlier tests' screens
	 * (FragmentWheel38's every 5 s) still call getInstance from their own threads.
	 */
	static void resetStore() {
		synchronized (ReadStoreManager.class) {
			ReflectionHelpers.setStaticField(ReadStoreManager.class, "instance", null);
			ReadStoreManager.getInstance(RuntimeEnvironment.getApplication());
		}
	}

	/** From the add screen: a new car of the layout at iBtnWheel, then the action bar's settings button. */
	static FragmentSetting openSetting(MainActivity main, int iBtnWheel) {
		main.findViewById(iBtnWheel).performClick();
		idle();
		main.getActionBar().getCustomView().findViewById(R.id.btnSetting).performClick();
		idle();
		return (FragmentSetting) top(main);
	}

	/** The back key pressed and released, as the phone sends it. */
	static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static Fragment top(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
	}

	static String text(View vParent, int iId) {
		return ((TextView) vParent.findViewById(iId)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
