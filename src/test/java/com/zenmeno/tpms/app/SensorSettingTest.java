/*
 * Checks the sensor setting screens reached from FragmentSetting: typing, learning and scanning
 * sensor ids, the monitor limits and units, and moving tires between wheel positions. Each test
 * starts MainActivity offline and opens FragmentSetting for a chosen layout. openSetting sets
 * mMain and mSetting, and the other helpers read them. Readings are sent as ServiceScan
 * broadcasts, QR codes as camera preview frames, and drags as touch and drag events. Results are
 * read back from the rows' tvWheelId texts and, after back() saves the car, from ReadStoreManager
 * or the setting's car argument.
 */
package com.zenmeno.tpms.app;

import static com.zenmeno.tpms.app.AppTestSupport.back;
import static com.zenmeno.tpms.app.AppTestSupport.idle;
import static com.zenmeno.tpms.app.AppTestSupport.text;
import static com.zenmeno.tpms.app.AppTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garsalix.Utility.RangeSeekBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.UnitConverter;
import com.zenmeno.tpms.utility.WebServiceDO;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sensor ids, wheel positions and monitor limits, reached from FragmentSetting. */
@RunWith(RobolectricTestRunner.class)
public class SensorSettingTest {
	private MainActivity mMain;
	/**
	 * Setting screen of the current test's car; its arguments hold the CarElementDO that the
	 * helpers change.
	 */
	private FragmentSetting mSetting;

	@Test
	public void typedIdIsSavedAndAFourCharacterOneRefused() throws Exception {
		// With the chooser's item 1, tapping a row opens a dialog whose view is the EditText for
		// the id.
		View vRows = openSensorSetting(R.id.btnWheel4, 1);
		enterId(vRows.findViewById(R.id.icl1), "1abcd");
		// Four characters are refused with a format toast, and the row stays empty.
		enterId(vRows.findViewById(R.id.icl2), "12AB");
		assertEquals("", rowId(vRows, R.id.icl2));
		assertEquals(mMain.getString(R.string.sensor_not_match_format), ShadowToast.getTextOfLatestToast());
		enterId(vRows.findViewById(R.id.icl2), "1ABCD");
		// An id already on wheel 1 is refused as a duplicate, so only wheel 1 ends up saved.
		assertEquals(mMain.getString(R.string.duplicate_sensor_id), ShadowToast.getTextOfLatestToast());
		assertEquals("1ABCD", rowId(vRows, R.id.icl1));
		back(mMain);
		// The typed lower-case id is kept in upper case: 1abcd became 1ABCD.
		assertSavedTires(ReadStoreManager.getInstance(mMain).getMonitorCarData(), "1:1ABCD");
	}

	@Test
	public void deflatedSensorIsFound() throws Exception {
		// With item 0, tapping a row shows a waiting dialog while readings come in.
		View vRows = openSensorSetting(R.id.btnWheel4, 0);
		vRows.findViewById(R.id.icl3).performClick();
		idle();
		Dialog dlgWait = ShadowDialog.getLatestDialog();
		reading("1ABCD", "250.0");
		reading("0BEEF", "240.0");
		reading("1ABCD", "230.0");
		// 1ABCD fell 20, from 250 to 230, and the dialog still waits. 0BEEF then falls 40, from
		// 240 to 200, which closes the dialog and fills wheel 3.
		assertTrue(dlgWait.isShowing());
		reading("0BEEF", "200.0");
		assertFalse(dlgWait.isShowing());
		assertEquals("0BEEF", rowId(vRows, R.id.icl3));
		reading("1ABCD", "100.0");
		// Once a sensor is found, a later deep drop from another sensor does not replace it.
		assertEquals("0BEEF", rowId(vRows, R.id.icl3));
		back(mMain);
		assertSavedTires(ReadStoreManager.getInstance(mMain).getMonitorCarData(), "3:0BEEF");
	}

	@Test
	public void qrFrameIsDecodedIntoItsRow() throws Exception {
		// Item 2 makes a row tap start DecoderActivity for a result.
		View vRows = openSensorSetting(R.id.btnWheel4, 2);
		vRows.findViewById(R.id.icl2).performClick();
		ShadowActivity.IntentForResult ifr = shadowOf(mMain).getNextStartedActivityForResult();
		assertEquals(DecoderActivity.class.getName(), ifr.intent.getComponent().getClassName());
		DecoderActivity decoder = Robolectric.buildActivity(DecoderActivity.class, ifr.intent).setup().get();
		SurfaceView svPreview = (SurfaceView) decoder.findViewById(R.id.svPreview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(svPreview).getFakeSurfaceHolder();
		// The fake holder creates no surface by itself, so its callbacks are called by hand; the
		// camera field read next is expected to be set after that.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// mCamera is private; its preview size sets the frame's dimensions.
		Camera camera = ReflectionHelpers.getField(decoder, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A blank frame decodes to nothing and the decoder keeps running; the QR frame then
		// finishes it with RESULT_OK.
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		assertFalse(decoder.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame("0C0DE", size.width, size.height));
		assertTrue(decoder.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(decoder).getResultCode());
		// The decoder's result intent is handed back to the main screen, which fills wheel 2 and
		// marks it as finished.
		shadowOf(mMain).receiveResult(ifr.intent, Activity.RESULT_OK, shadowOf(decoder).getResultIntent());
		idle();
		assertEquals("0C0DE", rowId(vRows, R.id.icl2));
		assertEquals(mMain.getString(R.string.sensor_setting_finish),
				((TextView) vRows.findViewById(R.id.icl2).findViewById(R.id.tvStatus)).getText().toString());
	}

	@Test
	public void pressureRangeIsDraggedAndUnitsChanged() throws Exception {
		openSetting(R.id.btnWheel4);
		View vMonitor = openFromSetting(R.id.btnWheelSetting);
		CarElementDO cedo = car();
		// The range bar is the first child of llFrontPreasureValue.
		RangeSeekBar<?> bar = (RangeSeekBar<?>) ((ViewGroup) vMonitor.findViewById(R.id.llFrontPreasureValue)).getChildAt(0);
		// Moves the thumb at 300 to 450; the stored limit is allowed to be off by up to 2 through
		// pixel rounding.
		drag(bar, 300f, 450f);
		assertEquals(450f, cedo.FrontTireMaxPressure, 2f);
		// the upper limit of a car stops at 640
		drag(bar, 450f, 800f);
		assertEquals(UnitConverter.toTargetPreasureUnitStringWithUnit(1, cedo, 640f), text(vMonitor, R.id.tvFrontMax));

		vMonitor.findViewById(R.id.rlPreasureUnit).performClick();
		// Pressure item 0 picks kPa and temperature item 1 picks ˚F; the saved car stores these as
		// 1 and 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		vMonitor.findViewById(R.id.rlTempUnit).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("kPa", text(vMonitor, R.id.tvPreasureSetting));
		assertEquals("180.0 kPa", text(vMonitor, R.id.tvFrontMin));
		// 176 ˚F equals 80 ˚C, since 80 × 9 / 5 + 32 = 176.
		assertEquals("176 \u02daF", text(vMonitor, R.id.tvFrontTemp));

		back(mMain);
		CarElementDO cedoSaved = ReadStoreManager.getInstance(mMain).getMonitorCarData();
		assertEquals(1, cedoSaved.TirePressureUnit);
		assertEquals(2, cedoSaved.TemperatureUnit);
		assertEquals(450f, cedoSaved.FrontTireMaxPressure, 2f);
	}

	@Test
	public void wheelsAreSwappedByDragging() throws Exception {
		openSetting(R.id.btnWheel4);
		addTire(1, "AAAAA");
		addTire(2, "BBBBB");
		View vAdjust = openFromSetting(R.id.btnAdjustWheelSetting);
		View icl1 = vAdjust.findViewById(R.id.icl1);
		View icl2 = vAdjust.findViewById(R.id.icl2);
		// The press on icl1 marks which wheel is picked up.
		long lNow = SystemClock.uptimeMillis();
		icl1.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// the window hands the drag out as the system does: start, drop on icl2, end
		int[] iDrop = new int[2];
		// The drop point is 5 px inside icl2, in window coordinates.
		icl2.getLocationInWindow(iDrop);
		for (int iAction : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED }) {
			mMain.getWindow().getDecorView().dispatchDragEvent(DragEvent.obtain(iAction, iDrop[0] + 5, iDrop[1] + 5,
					0, 0, 0, null, null, null, null, null, true));
		}
		idle();
		assertEquals("BBBBB", rowId(vAdjust, R.id.icl1));
		back(mMain);
		// The saved order follows TireList: wheel 1 now holds BBBBB and wheel 2 holds AAAAA.
		assertSavedTires(car(), "1:BBBBB", "2:AAAAA");
	}

	@Test
	public void dropWithNoSlotEnteredSwapsNothingOnThe3_1Layout() throws Exception {
		openSetting(R.id.btnWheel3_1);
		addTire(1, "AAAAA");
		View vAdjust = openFromSetting(R.id.btnAdjustWheelSetting);
		View icl1 = vAdjust.findViewById(R.id.icl1);
		long lNow = SystemClock.uptimeMillis();
		icl1.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The long press on icl1 picks up its wheel.
		icl1.performLongClick();
		// a release without a move, as Android before 7.0 hands it on: the drop with no ACTION_DRAG_ENTERED first
		View icl2 = vAdjust.findViewById(R.id.icl2);
		// The drag listener set on icl2 is read from View's private listener holder, so a drop can
		// be delivered to it alone.
		View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(icl2, "mListenerInfo"), "mOnDragListener");
		listener.onDrag(icl2, DragEvent.obtain(DragEvent.ACTION_DROP, 5, 5, 0, 0, 0, null, null, null, null, null, true));
		idle();
		// Nothing moved: wheel 1 keeps AAAAA and icl1 is visible.
		assertEquals("AAAAA", rowId(vAdjust, R.id.icl1));
		assertEquals(View.VISIBLE, icl1.getVisibility());
	}

	@Test
	public void wheelsOfThe38LayoutAreSwappedByTwoTaps() throws Exception {
		openSetting(R.id.btnWheel38);
		addTire(1, "AAAAA");
		View vAdjust = openFromSetting(R.id.btnAdjustWheelSetting);
		// On the 38 layout the first tap picks wheel 01 and the second picks wheel 07; the confirm
		// dialog's positive button then moves the tire.
		vAdjust.findViewById(R.id.tvWheel01).performClick();
		vAdjust.findViewById(R.id.tvWheel07).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		back(mMain);
		// The first back leaves the adjust screen for FragmentSetting. The second leaves that
		// screen and saves the car, with the tire now at location 7.
		assertTrue(top(mMain) instanceof FragmentSetting);
		back(mMain);
		assertSavedTires(ReadStoreManager.getInstance(mMain).getMonitorCarData(), "7:AAAAA");
	}

	/**
	 * Starts a fresh offline main screen and keeps both it and its setting screen for the helpers.
	 */
	private FragmentSetting openSetting(int iBtnWheel) {
		mMain = AppTestSupport.startOffline().get();
		mSetting = AppTestSupport.openSetting(mMain, iBtnWheel);
		return mSetting;
	}

	/**
	 * Taps a button of the setting screen and returns the view of the fragment it opens.
	 */
	private View openFromSetting(int iButton) {
		mSetting.getView().findViewById(iButton).performClick();
		idle();
		return top(mMain).getView();
	}

	/** Opens the sensor rows of a car with the learning method at iMethod of the chooser. */
	private View openSensorSetting(int iBtnWheel, int iMethod) {
		openSetting(iBtnWheel);
		mSetting.getView().findViewById(R.id.btnSensorSetting).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iMethod);
		idle();
		return top(mMain).getView();
	}

	/**
	 * Taps a sensor row, types strId into the dialog's EditText and confirms.
	 */
	private void enterId(View vRow, String strId) {
		vRow.performClick();
		idle();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dlg).getView()).setText(strId);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** One reading broadcast as ServiceScan sends it. */
	private void reading(String strId, String strPressure) {
		// Sends tire type 1, temperature 25 and no battery or status error; only the id and the
		// pressure vary.
		Intent intent = new Intent(ServiceScan.BROADCAST_ACTION);
		intent.putExtra(ServiceScan.BROADCAST_DATA_TIRE_TYPE, 1);
		intent.putExtra(ServiceScan.BROADCAST_DATA_MAJOR, strId);
		intent.putExtra(ServiceScan.BROADCAST_DATA_TEMPERATURE, "25");
		intent.putExtra(ServiceScan.BROADCAST_DATA_PRESSURE, strPressure);
		intent.putExtra(ServiceScan.BROADCAST_DATA_TIME, System.currentTimeMillis());
		intent.putExtra(ServiceScan.BROADCAST_DATA_BATTERY, false);
		intent.putExtra(ServiceScan.BROADCAST_DATA_STATUS_ERROR, false);
		mMain.sendBroadcast(intent);
		idle();
	}

	/** A preview frame (NV21) showing a QR code of strText, or nothing when strText is null. */
	private static byte[] frame(String strText, int iWidth, int iHeight) throws Exception {
		// An NV21 frame takes width × height luma bytes plus half as many chroma bytes; filling
		// with 0xff makes the whole frame white.
		byte[] data = new byte[iWidth * iHeight * 3 / 2];
		java.util.Arrays.fill(data, (byte) 0xff);
		if (strText != null) {
			BitMatrix bm = new QRCodeWriter().encode(strText, BarcodeFormat.QR_CODE, 300, 300);
			for (int y = 0; y < bm.getHeight(); y++) {
				for (int x = 0; x < bm.getWidth(); x++) {
					// Only the luma plane is drawn. The 300 × 300 code sits 170 px from the left
					// and 90 px from the top, with set modules in black, so it fits without
					// wrapping only on a preview at least 470 wide and 390 high.
					data[(y + 90) * iWidth + x + 170] = bm.get(x, y) ? 0 : (byte) 0xff;
				}
			}
		}
		return data;
	}

	/** Drags the thumb at value fFrom to value fTo of a bar running from 0 to 1500. */
	private void drag(View bar, float fFrom, float fTo) {
		// Maps a value to an x inside the padding: on a 600 px track, 450 / 1500 × 600 = 180 px
		// past the left padding.
		float fX0 = bar.getPaddingLeft() + fFrom / 1500f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		float fX1 = bar.getPaddingLeft() + fTo / 1500f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long lNow = SystemClock.uptimeMillis();
		float fY = bar.getHeight() / 2f;
		// Sends down, move and up at mid-height, 50 ms apart, all sharing the same down time.
		bar.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, fX0, fY, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 50, MotionEvent.ACTION_MOVE, fX1, fY, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 100, MotionEvent.ACTION_UP, fX1, fY, 0));
		idle();
	}

	private void addTire(int iLocation, String strId) {
		WebServiceDO.TireElementDO tedo = new WebServiceDO().new TireElementDO();
		tedo.Location = iLocation;
		tedo.SerialNumber = strId;
		car().TireList.add(tedo);
	}

	/**
	 * Builds location:serial pairs in TireList order, joined by spaces, so the order of the tires
	 * is checked too.
	 */
	private static void assertSavedTires(CarElementDO cedo, String... tires) {
		StringBuilder sb = new StringBuilder();
		for (WebServiceDO.TireElementDO tedo : cedo.TireList) {
			sb.append(sb.length() > 0 ? " " : "").append(tedo.Location).append(':').append(tedo.SerialNumber);
		}
		assertEquals(String.join(" ", tires), sb.toString());
	}

	/**
	 * The car object FragmentSetting got as its argument; addTire puts tires straight into it.
	 */
	private CarElementDO car() {
		return (CarElementDO) mSetting.getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
	}

	/**
	 * Reads the id text shown in row iRow under vParent.
	 */
	private static String rowId(View vParent, int iRow) {
		return ((TextView) vParent.findViewById(iRow).findViewById(R.id.tvWheelId)).getText().toString();
	}
}
