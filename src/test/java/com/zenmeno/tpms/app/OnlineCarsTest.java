package com.zenmeno.tpms.app;

import static com.zenmeno.tpms.app.AppTestSupport.idle;
import static com.zenmeno.tpms.app.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.zenmeno.tpms.stub.ServiceStandIn;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.WebServiceDO.CarDO;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;
import com.zenmeno.tpms.utility.WebServiceFunc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Signed in: the cars and their pictures kept on the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineCarsTest {
	/**
	 * Shared by all tests of the class; members added by one test stay for the rest.
	 */
	private static ServiceStandIn service;

	@BeforeClass
	public static void startService() throws Exception {
		service = ServiceStandIn.start(URI.create(GlobalParams.URL_SERVICE).getPort());
	}

	@AfterClass
	public static void stopService() {
		service.stop();
	}

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background work runs at once
		AppTestSupport.resetStore(); // a new phone each test
		// Bluetooth LE is reported as present and the adapter as enabled before any activity
		// starts.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@Test
	public void carsAreUploadedWhenAddedAndWhenTheScreenStopsAndComeBackOnSignIn() {
		// Every member here uses the password pw, which signIn always types.
		service.addMember("cars@example.com", "pw");
		ActivityController<MainActivity> c = signIn(home(), "cars@example.com");
		MainActivity main = c.get();
		assertTrue(top(main) instanceof FragmentAdd); // the service has no car yet
		main.findViewById(R.id.btnWheel4).performClick();
		idle();
		// The id the phone gave the new car; the service must hold a car with the same id right
		// after the add.
		String strId = ReadStoreManager.getInstance(main).getCarData().ResponseData.CarList.get(0).CarId;
		CarDO cdoAdded = held(main, "cars@example.com");
		assertEquals(strId, cdoAdded.ResponseData.CarList.get(0).CarId);

		// The main looper's clock moves on a minute before the stop. The version stored then must
		// be larger than the one sent on the add, and the service must hold that same version.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		c.pause().stop(); // the screen stops: the cars go up again with a new version
		long lVersion = ReadStoreManager.getInstance(main).getCarData().ResponseData.DataVersion;
		assertTrue(lVersion > cdoAdded.ResponseData.DataVersion);
		assertEquals(lVersion, held(main, "cars@example.com").ResponseData.DataVersion);

		// Logging out starts the home screen again, and its intent is fed to signIn. The list then
		// comes back from the service with the same single car and its four-wheel screen.
		main.findViewById(R.id.menu_frame).findViewById(R.id.btnLogout).performClick();
		main = signIn(shadowOf(main).getNextStartedActivity(), "cars@example.com").get();
		assertEquals(1, cars(main).getAdapter().getCount());
		assertEquals(strId, ((CarElementDO) cars(main).getAdapter().getItem(0)).CarId);
		assertTrue(top(main) instanceof FragmentWheel4);
	}

	@Test
	public void offlineCarsAreImportedIntoTheAccount() {
		ActivityController<MainActivity> off = AppTestSupport.startOffline();
		MainActivity offMain = off.get(); // an offline car with a camera picture
		AppTestSupport.openSetting(offMain, R.id.btnWheel4).getView().findViewById(R.id.btnCarSetting).performClick();
		idle();
		top(offMain).getView().findViewById(R.id.ivCarImage).performClick();
		// btnCamera in the picture dialog starts an activity for a result; the test answers it
		// with a 40 × 30 bitmap in the data extra.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
		shadowOf(offMain).receiveResult(shadowOf(offMain).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		// Leaving the setting screen saves the car. Its id is kept so the car can be found in the
		// account later.
		AppTestSupport.back(offMain);
		String strId = ReadStoreManager.getInstance(offMain).getCarData().ResponseData.CarList.get(0).CarId;
		off.pause().stop();

		service.addMember("import@example.com", "pw");
		MainActivity main = signIn(home(), "import@example.com").get();
		// After signing in with an offline car on the phone, the menu's import button must be
		// visible.
		View btnInto = main.findViewById(R.id.menu_frame).findViewById(R.id.btnInto);
		assertEquals(View.VISIBLE, btnInto.getVisibility());
		btnInto.performClick();
		idle();
		String str = main.getString(R.string.import_data);
		// All shown dialogs are searched, not only the latest, for an AlertDialog with the
		// import_data message.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& str.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
		CarElementDO cedo = held(main, "import@example.com").ResponseData.CarList.get(0);
		assertEquals(strId, cedo.CarId);
		assertTrue(cedo.Picture, cedo.Picture.startsWith(service.getAddress() + "/TPMS/Image/"));
		assertEquals(0, ReadStoreManager.getInstance(main).GetOffCarCount());
	}

	@Test
	public void galleryPictureIsUploadedAndShownFromItsAddress() {
		service.addMember("photo@example.com", "pw");
		MainActivity main = signIn(home(), "photo@example.com").get();
		AppTestSupport.openSetting(main, R.id.btnWheel4).getView().findViewById(R.id.btnCarSetting).performClick();
		idle();
		View v = top(main).getView();
		((EditText) v.findViewById(R.id.etName)).setText("Work van");
		v.findViewById(R.id.ivCarImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAlbum).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// The picked image is a JPEG registered on the content resolver under this URI, so reading
		// the gallery result yields real bytes.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpg);
		shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpg.toByteArray()));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		AppTestSupport.back(main);

		CarElementDO cedo = held(main, "photo@example.com").ResponseData.CarList.get(0);
		// The name typed into etName is stored in DeviceId.
		assertEquals("Work van", cedo.DeviceId);
		assertTrue(cedo.Picture, cedo.Picture.startsWith(service.getAddress() + "/TPMS/Image/"));
		ListView lv = cars(main); // the menu and the car details show it from its address
		assertShownFrom(cedo.Picture, lv.getAdapter().getView(0, null, lv));
		main.getActionBar().getCustomView().findViewById(R.id.btnSetting).performClick();
		idle();
		top(main).getView().findViewById(R.id.btnCarSetting).performClick();
		idle();
		assertShownFrom(cedo.Picture, top(main).getView());
	}

	/**
	 * Runs pending work, then requires that UrlImageViewHelper has cached a bitmap for the URL and
	 * that the ivCarImage under v shows that very bitmap, compared by identity.
	 */
	private static void assertShownFrom(String strUrl, View v) {
		idle();
		Bitmap bmp = UrlImageViewHelper.getCachedBitmap(strUrl);
		assertNotNull(bmp);
		assertSame(bmp, ((BitmapDrawable) ((ImageView) v.findViewById(R.id.ivCarImage)).getDrawable()).getBitmap());
	}

	/**
	 * Opens the home screen and taps login; LoginActivity is built from the intent this starts.
	 */
	private static Intent home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.homebtnLogin).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/** Signs in on the login screen the intent opens; the main screen it starts, its car list in. */
	private static ActivityController<MainActivity> signIn(Intent intentLogin, String strEmail) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intentLogin).setup().get();
		((EditText) login.findViewById(R.id.etEmail)).setText(strEmail);
		((EditText) login.findViewById(R.id.etPassword)).setText("pw");
		login.findViewById(R.id.btnLogin).performClick();
		idle();
		// The login screen starts MainActivity; building it from that intent and idling lets the
		// car list load before the caller checks it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		idle();
		return c;
	}

	/** What the service holds now, asked for through the app's own CarList call. */
	private static CarDO held(MainActivity main, String strEmail) {
		// A one-element array lets the anonymous handler hand its result out.
		CarDO[] cdo = new CarDO[1];
		// dispatchMessage is overridden, so the reply is caught when the main looper delivers it.
		// idle() below does the delivery, and cdo[0] stays null if no message came.
		new WebServiceFunc().getCarList(main, new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				cdo[0] = (CarDO) msg.obj;
			}
		}, strEmail, 0);
		idle();
		return cdo[0];
	}

	private static ListView cars(MainActivity main) {
		return (ListView) main.findViewById(R.id.lvContent);
	}
}
