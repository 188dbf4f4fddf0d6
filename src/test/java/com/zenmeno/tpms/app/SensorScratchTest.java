package com.zenmeno.tpms.app;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SensorScratchTest {
	@Test
	public void scratch() throws Exception {
		new File("/data/data/com.zenmeno.tpms.app/").mkdirs();
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(((android.bluetooth.BluetoothManager) app.getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.homebtnLoginoffline).performClick();
		MainActivity m = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("frag " + i + " " + m.getSupportFragmentManager().findFragmentById(R.id.flContent)
				+ " dlg " + shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			Thread.sleep(200);
		}
	}
}
