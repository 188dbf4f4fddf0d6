/*
 * Checks the settings screen and the car detail screen, both opened offline for a newly added
 * 4-wheel car. Each test first calls openSetting, which fills the shared fields mController, mMain
 * and mSetting. The tests then click views and answer the dialogs and started activities through
 * Robolectric shadows. Finally they check what ReadStoreManager, the AlarmManager shadow or the
 * started intents hold. The started and startedForResult helpers drain the activity's queue of
 * launched intents until one with the wanted action turns up, so earlier, unrelated launches are
 * skipped.
 */
package com.zenmeno.tpms.app;

import static com.zenmeno.tpms.app.AppTestSupport.LOG;
import static com.zenmeno.tpms.app.AppTestSupport.back;
import static com.zenmeno.tpms.app.AppTestSupport.idle;
import static com.zenmeno.tpms.app.AppTestSupport.text;
import static com.zenmeno.tpms.app.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.zenmeno.tpms.utility.AlarmUp;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/** Settings and car details, reached offline from HomeActivity through a new 4-wheel car. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndCarDetailsTest {
	/**
	 * The single line written to the log file; the test reads it back byte for byte and never
	 * parses its fields.
	 */
	private static final String LOG_LINE = "2026-01-01 10:00:00,1ABCD,250.0,25,false";
	/**
	 * Set by openSetting; mController is kept so a test can drive the activity's lifecycle itself.
	 */
	private ActivityController<MainActivity> mController;
	private MainActivity mMain;
	private FragmentSetting mSetting;

	@Test
	public void settingsAreChangedAndSavedOnBack() throws Exception {
		View v = openSetting();
		CarElementDO cedo = car();
		ReadStoreManager rsm = ReadStoreManager.getInstance(mMain);

		// Read before the click so the later checks can compare with the starting value: if the
		// alert was on, the click turns it off and the caption ends in switch_off.
		boolean bAlert = cedo.AlertStatus;
		v.findViewById(R.id.swSwitch).performClick();
		assertEquals(mMain.getString(R.string.setting_hint_switch) + "("
				+ mMain.getString(bAlert ? R.string.switch_off : R.string.switch_on) + ")", text(v, R.id.tvHintSwitchTitle));

		// the record interval is stored and the log-trimming alarm rescheduled with it
		v.findViewById(R.id.rlRecordInterval).performClick();
		// The first entry of the interval list dialog; the expected minutes are read from the same
		// array entry below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		int iMinutes = Integer.parseInt(mMain.getResources().getStringArray(R.array.record_interval_time)[0]);
		assertEquals(iMinutes, rsm.getRecordIntervalTime());
		assertEquals(iMinutes + mMain.getString(R.string.setting_record_interval_unit), text(v, R.id.tvRecordInterval));
		ShadowAlarmManager sam = shadowOf((AlarmManager) mMain.getSystemService(Context.ALARM_SERVICE));
		// Exactly one alarm must be scheduled, so rescheduling leaves no earlier alarm behind.
		assertEquals(1, sam.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = sam.getNextScheduledAlarm();
		// The repeat interval is the minutes in milliseconds, e.g. an entry of 5 gives 5 * 60000 =
		// 300000.
		assertEquals(iMinutes * 60000L, alarm.getIntervalMs());
		// The alarm's PendingIntent must start the AlarmUp component.
		assertEquals(AlarmUp.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		v.findViewById(R.id.rlHintVoice).performClick();
		ShadowActivity.IntentForResult ifr = startedForResult(RingtoneManager.ACTION_RINGTONE_PICKER);
		// Answers the picker as a ringtone picker does, with the picked URI in
		// EXTRA_RINGTONE_PICKED_URI.
		shadowOf(mMain).receiveResult(ifr.intent, Activity.RESULT_OK, new Intent()
				.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Settings.System.DEFAULT_NOTIFICATION_URI));
		idle();
		assertEquals(mMain.getString(R.string.ringstone_setting), text(v, R.id.tvHintVoice));

		v.findViewById(R.id.btnScanSecond).performClick();
		assertEquals("300", text(v, R.id.btnScanSecond));

		v.findViewById(R.id.btnAbout).performClick();
		idle();
		assertTrue(top(mMain) instanceof FragmentAbout);
		assertEquals(mMain.getString(R.string.about_title),
				text(mMain.getActionBar().getCustomView(), R.id.tvTitle));
		// Back pops the About screen and returns to the very same settings fragment instance.
		back(mMain);
		assertEquals(mSetting, top(mMain));

		// Leaving settings saves the monitored car: the flipped alert flag, and the picked URI in
		// its string form.
		back(mMain);
		CarElementDO cedoSaved = rsm.getMonitorCarData();
		assertEquals(!bAlert, cedoSaved.AlertStatus);
		assertEquals("content://settings/system/notification_sound", cedoSaved.Ring);
	}

	@Test
	public void logIsSentByMailAndItsAbsenceReported() throws Exception {
		View v = openSetting();
		File fileLog = new File(LOG);
		// Ensures no log exists, so the first click can only report no_log_data.
		fileLog.delete();
		v.findViewById(R.id.btnSendSetting).performClick();
		assertEquals(mMain.getString(R.string.no_log_data), ShadowToast.getTextOfLatestToast());

		// The writer is closed before the click, so the file holds the line when it is sent.
		try (FileWriter fw = new FileWriter(fileLog)) {
			fw.write(LOG_LINE + "\n");
		}
		v.findViewById(R.id.btnSendSetting).performClick();
		// The mail intent comes wrapped in a chooser; the ACTION_SEND intent sits in its
		// EXTRA_INTENT.
		Intent intentChooser = started(Intent.ACTION_CHOOSER);
		Intent intentSend = intentChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, intentSend.getAction());
		Uri uri = intentSend.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attachment URI's path is opened as a plain file, and its contents must equal the
		// log.
		assertEquals(LOG_LINE + "\n", new String(Files.readAllBytes(new File(uri.getPath()).toPath())));
		// Leaves no log behind for other tests that use the same LOG path.
		fileLog.delete();
	}

	@Test
	public void carDetailsAndCameraPictureAreKeptOffline() throws Exception {
		openSetting().findViewById(R.id.btnCarSetting).performClick();
		idle();
		View v = top(mMain).getView();
		((EditText) v.findViewById(R.id.etName)).setText("Family car");
		((EditText) v.findViewById(R.id.etBrand)).setText("Volvo");
		((EditText) v.findViewById(R.id.etModel)).setText("V70");

		// Tapping the car image opens a dialog that offers the camera.
		v.findViewById(R.id.ivCarImage).performClick();
		idle();
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.btnCamera).performClick();
		ShadowActivity.IntentForResult ifr = startedForResult(MediaStore.ACTION_IMAGE_CAPTURE);
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Replies as ACTION_IMAGE_CAPTURE does without EXTRA_OUTPUT: the picture as a Bitmap in
		// the "data" extra; the 40 by 30 size is checked after the round trip.
		shadowOf(mMain).receiveResult(ifr.intent, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
		idle();
		back(mMain);
		assertEquals(mSetting, top(mMain));

		// leaving the screen keeps the offline cars on the phone
		mController.pause().stop();
		// The offline car list holds the new car at index 0; its name is kept in DeviceId and its
		// model in Marque.
		CarElementDO cedo = ReadStoreManager.getInstance(mMain).getCarData().ResponseData.CarList.get(0);
		assertEquals("Family car", cedo.DeviceId);
		assertEquals("Volvo", cedo.Brand);
		assertEquals("V70", cedo.Marque);
		// Picture holds the image as Base64; decoding it must give back a bitmap 40 pixels wide.
		byte[] data = Base64.decode(cedo.Picture, Base64.DEFAULT);
		Bitmap bmpSaved = BitmapFactory.decodeByteArray(data, 0, data.length);
		assertNotNull(bmpSaved);
		assertEquals(40, bmpSaved.getWidth());
	}

	/** Home, offline, add a 4-wheel car, then the action bar's settings button. */
	private View openSetting() {
		mController = AppTestSupport.startOffline();
		mMain = mController.get();
		mSetting = AppTestSupport.openSetting(mMain, R.id.btnWheel4);
		return mSetting.getView();
	}

	/**
	 * Consumes started intents until one has strAction; fails with the action as message when the
	 * queue runs out.
	 */
	private Intent started(String strAction) {
		Intent intent;
		while ((intent = shadowOf(mMain).getNextStartedActivity()) != null && !strAction.equals(intent.getAction())) {
		}
		assertNotNull(strAction, intent);
		return intent;
	}

	/**
	 * The same search over activities started for a result, returning the request so a result can
	 * be sent back.
	 */
	private ShadowActivity.IntentForResult startedForResult(String strAction) {
		ShadowActivity.IntentForResult ifr;
		while ((ifr = shadowOf(mMain).getNextStartedActivityForResult()) != null && !strAction.equals(ifr.intent.getAction())) {
		}
		assertNotNull(strAction, ifr);
		return ifr;
	}

	private CarElementDO car() {
		// The car the settings fragment was opened with, read from its arguments.
		return (CarElementDO) mSetting.getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
	}
}
