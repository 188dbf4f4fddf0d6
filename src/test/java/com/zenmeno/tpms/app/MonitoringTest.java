/*
 * Feeds made-up tyre sensor advertisements to the BLE scan callbacks and checks what the wheel
 * screens, speech, notifications and reading log make of them. Setup grants fine location, starts
 * MainActivity offline and builds ServiceScan from the very intent the activity started. Most
 * tests first add a car by layout, then open its setting screen to add a sensor; leaving that
 * screen saves the car before a reading is advertised. Other tests cover the boot receiver, the
 * alarm that trims the log and the GPS speed in the action bar.
 */
package com.zenmeno.tpms.app;

import static com.zenmeno.tpms.app.AppTestSupport.LOG;
import static com.zenmeno.tpms.app.AppTestSupport.back;
import static com.zenmeno.tpms.app.AppTestSupport.idle;
import static com.zenmeno.tpms.app.AppTestSupport.text;
import static com.zenmeno.tpms.app.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.tpms.app.GlobalParams.WHEEL_ERROR_TYPE;
import com.zenmeno.tpms.utility.BootSystemUp;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.Wheel2CommandConvert;
import com.zenmeno.tpms.utility.WebServiceDO;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** Adding a car, its wheel screen, the background scan and the GPS speed: tyre sensors advertise, ServiceScan decodes, the wheel shows. */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
	/**
	 * UUIDs written as the advertisement's 16-byte UUID; index i % 3 pairs each one with the minor
	 * of the same index in the layout test.
	 */
	private static final String[] SENSOR_TYPES = { "b54adc00-67f9-11d9-9669-0800200c9a66",
			"b54adc00-67f9-11d9-9669-0800200c9a67", "b54adc00-67f9-11d9-9669-0800200c9a6a" };
	private MainActivity mMain;
	private ServiceScan mScan;

	@Before
	public void startOfflineWithTheScan() {
		// Granted before MainActivity is built, so the permission is already in place during its
		// start-up.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		mMain = AppTestSupport.startOffline().get();
		// The service intent MainActivity started on launch. Taking it here also removes it from
		// the queue that the boot test reads later.
		Intent iScan = shadowOf(mMain).getNextStartedService();
		// create() and then startCommand with flags 0 and start id 1 run the service's own start
		// path; advertise() later relies on the scan callbacks being registered by then.
		mScan = Robolectric.buildService(ServiceScan.class, iScan).create().startCommand(0, 1).get();
		idle();
	}

	@Test
	public void eachLayoutShowsAReadingOnItsWheel() {
		int[] buttons = { R.id.btnWheel2, R.id.btnWheel3_1, R.id.btnWheel3_2, R.id.btnWheel4, R.id.btnWheel6_1,
				R.id.btnWheel6_2, R.id.btnWheel38 };
		Class<?>[] screens = { FragmentWheel2.class, FragmentWheel3_1.class, FragmentWheel3_2.class,
				FragmentWheel4.class, FragmentWheel6_1.class, FragmentWheel6_2.class, FragmentWheel38.class };
		// 26 ˚C and 240 kPa (type 1); 26 ˚C and 700 kPa, with the ninth pressure bit (types 2 and 3)
		int[] minors = { 0x4260, 0x6118, 0x5618 };
		// 240 kPa × 0.145 gives 34.8 psi, and 700 kPa gives 101.5 psi, which is what the wheel
		// screens show here.
		String[] psi = { "34.8", "101.5", "101.5" };
		for (int i = 0; i < buttons.length; i++) {
			// btnAdd is found in the activity's views, here the menu's button. Each pass adds a
			// new car and picks its layout, so the loop ends with seven cars.
			mMain.findViewById(R.id.btnAdd).performClick();
			idle();
			mMain.findViewById(buttons[i]).performClick();
			idle();
			assertEquals(screens[i], top(mMain).getClass());
			// Serial 0A00i goes with major 0xA000 + i below, for i from 0 to 6.
			addSensor(openSetting(false), 1, "0A00" + i);
			advertise(SENSOR_TYPES[i % 3], 0xA000 + i, minors[i % 3]);
			View v = top(mMain).getView();
			// the 38 layout shows a wheel's reading when it is tapped
			v.findViewById(R.id.tvWheel01).performClick();
			View icl1 = v.findViewById(R.id.icl1);
			// icl1 is the reading box of wheel 1; the class name in the assert message tells which
			// layout failed.
			assertEquals(screens[i].getSimpleName(), psi[i % 3], text(icl1, R.id.tvWheelPressure));
			assertEquals("26 \u02daC", text(icl1, R.id.tvWheelTemp));
		}
		assertEquals(7, ReadStoreManager.getInstance(mMain).getCarData().ResponseData.CarList.size());
	}

	@Test
	public void readingBeyondTheRearLimitsIsMarkedRedAndSpoken() {
		mMain.findViewById(R.id.btnWheel2).performClick();
		idle();
		// openSetting(true) turns the alert switch on; the red marking, speech and notification
		// below are checked with alerts on.
		CarElementDO cedo = openSetting(true);
		cedo.RearTireMaxPressure = 250;
		addSensor(cedo, 2, "0A001");
		advertise(SENSOR_TYPES[0], 0xA001, 0x4270); // 280 kPa: above the rear limit, within the front one
		View v = top(mMain).getView();
		TextView tvPressure = (TextView) v.findViewById(R.id.icl2).findViewById(R.id.tvWheelPressure);
		// Both the wheel's pressure text and the wheel image's background filter turn red for
		// wheel 2.
		assertEquals(Color.RED, tvPressure.getCurrentTextColor());
		assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP),
				v.findViewById(R.id.tvWheel02).getBackground().getColorFilter());
		// The expected sentence is built by the app's own converter for wheel 2 and a pressure
		// error, so the test does not fix its wording. The same text must be the first
		// notification's title.
		String strAlarm = new Wheel2CommandConvert(cedo).buildVoiceCommand(mMain, 2, WHEEL_ERROR_TYPE.PREASURE_ERROR);
		assertEquals(strAlarm, spoken());
		NotificationManager nm = (NotificationManager) mMain.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(strAlarm, shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
	}

	@Test
	public void lowBatteryKeepsTheLastTemperature() {
		mMain.findViewById(R.id.btnWheel2).performClick();
		idle();
		CarElementDO cedo = openSetting(true);
		addSensor(cedo, 1, "0A001");
		advertise(SENSOR_TYPES[0], 0xA001, 0x4260);
		advertise(SENSOR_TYPES[0], 0xA001, 0x7F60); // temperature field 127: the low-battery flag
		View icl1 = top(mMain).getView().findViewById(R.id.icl1);
		// The low-battery packet carries no temperature, so the 26 ˚C from the first packet stays
		// on screen while the battery icon switches to its error image.
		assertEquals("26 \u02daC", text(icl1, R.id.tvWheelTemp));
		ImageView ivBattery = (ImageView) icl1.findViewById(R.id.ivBatteryStatus);
		assertEquals(R.drawable.status_battery_error, shadowOf(ivBattery.getDrawable()).getCreatedFromResId());
		assertEquals(new Wheel2CommandConvert(cedo).buildVoiceCommand(mMain, 1, WHEEL_ERROR_TYPE.BATTERY_ERROR), spoken());
	}

	@Test
	public void readingIsLoggedAndOldLinesAreTrimmedByTheAlarm() throws Exception {
		mMain.findViewById(R.id.btnWheel4).performClick();
		idle();
		addSensor(openSetting(false), 1, "0A001");
		advertise(SENSOR_TYPES[0], 0xA001, 0x4260);
		// the reading that creates the log follows its header row
		String strLine = log().get(1);
		// In the log line the id is written in lower case, the temperature as an integer, the
		// pressure with one decimal, and the battery as 0.
		assertTrue(strLine, strLine.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,0a001,26,240.0,0"));
		// older than the record interval of 120 minutes
		String strOld = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3 * 3600000L))
				+ ",0A001,25,230.0,0";
		// 3 × 3 600 000 ms puts the line three hours back. It is appended straight to the log
		// file, bypassing the app.
		Files.write(new File(LOG).toPath(), (strOld + "\n").getBytes(), StandardOpenOption.APPEND);
		AlarmManager am = (AlarmManager) mMain.getSystemService(Context.ALARM_SERVICE);
		// Firing the scheduled alarm's PendingIntent runs the trim. After it the header and the
		// fresh line remain and the three-hour-old line is gone.
		shadowOf(am).getNextScheduledAlarm().operation.send();
		idle();
		assertEquals("Date Time,Id,Tempature,Pressure,Battery", log().get(0));
		assertTrue(log().contains(strLine));
		assertFalse(log().contains(strOld));
	}

	@Test
	public void bootStartsTheScan() {
		Context app = RuntimeEnvironment.getApplication();
		// An explicit boot broadcast to BootSystemUp. Setup already took the activity's service
		// start, so the next started service comes from the receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootSystemUp.class));
		idle();
		assertEquals(ServiceScan.class.getName(), shadowOf(mMain).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void speedIsShownFromAGpsFix() {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setSpeed(25f); // m/s
		LocationManager lm = (LocationManager) mMain.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(loc);
		idle();
		// 25 m/s × 3.6 = 90 km/h, shown in brackets in the action bar.
		assertEquals("(90 km/h)", ((TextView) mMain.getActionBar().getCustomView().findViewById(R.id.tvSpeed)).getText().toString());
	}

	/** Opens the car's setting screen from the wheel screen, with the alert switch turned on if bAlert. */
	private CarElementDO openSetting(boolean bAlert) {
		mMain.getActionBar().getCustomView().findViewById(R.id.btnSetting).performClick();
		idle();
		if (bAlert) {
			top(mMain).getView().findViewById(R.id.swSwitch).performClick();
		}
		// Callers add tires to this argument object and rely on leaving the screen to save it.
		return (CarElementDO) top(mMain).getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
	}

	/** Puts a sensor into the car and leaves the setting screen, which saves the car. */
	private void addSensor(CarElementDO cedo, int iLocation, String strId) {
		// TireElementDO is an inner class, so making one needs a WebServiceDO instance.
		WebServiceDO.TireElementDO tedo = new WebServiceDO().new TireElementDO();
		tedo.Location = iLocation;
		tedo.SerialNumber = strId;
		cedo.TireList.add(tedo);
		back(mMain);
	}

	/** An iBeacon advertisement (Apple manufacturer data) of a sensor, fed to the running BLE scan. */
	private void advertise(String strUuid, int iMajor, int iMinor) {
		UUID uuid = UUID.fromString(strUuid);
		// The buffer holds 30 bytes: 9 header bytes, the 16-byte UUID, a 2-byte major, a 2-byte
		// minor and one last byte. ByteBuffer writes big-endian, so the major and minor go out
		// high byte first.
		ByteBuffer bb = ByteBuffer.allocate(30).put(new byte[] { 2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15 });
		bb.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
		bb.putShort((short) iMajor).putShort((short) iMinor).put((byte) -59);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Every callback registered with the shadow LE scanner gets the same result; idle() then
		// lets the work it posts run.
		ScanResult sr = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(bb.array()), -60, 0);
		for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
			cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, sr);
		}
		idle();
	}

	private String spoken() {
		// The service's TextToSpeech is read from its private field; the shadow keeps the last
		// text passed to it to speak.
		TextToSpeech tts = ReflectionHelpers.getField(mScan, "mTts");
		return shadowOf(tts).getLastSpokenText();
	}

	private static List<String> log() throws Exception {
		// LOG is the log file path from AppTestSupport; each call rereads the whole file.
		return Files.readAllLines(new File(LOG).toPath());
	}
}
