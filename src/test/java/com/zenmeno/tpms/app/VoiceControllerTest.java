/*
 * Checks the voice controller's Bluetooth LE path with Robolectric's Bluetooth shadows. pickDongle
 * sets up a fake dongle that advertises SERVICE next to a device that does not. Its connection
 * interceptor adds the dongle's GATT service and wraps the app's GATT callback in a Recorder. That
 * wrapper keeps the descriptor value and every frame the app writes, then passes each callback on
 * to the app. pickDongle then opens the device list, picks the first row and simulates the
 * connection. The frame test reuses this path, adds four tires to the settings car and opens the
 * learning screen. It checks each written frame against a layout built here and a CRC-8 worked out
 * by crc8. The last test drives WheelUnitCommandConvert directly, without any UI.
 */
package com.zenmeno.tpms.app;

import static com.zenmeno.tpms.app.AppTestSupport.back;
import static com.zenmeno.tpms.app.AppTestSupport.idle;
import static com.zenmeno.tpms.app.AppTestSupport.openSetting;
import static com.zenmeno.tpms.app.AppTestSupport.startOffline;
import static com.zenmeno.tpms.app.AppTestSupport.text;
import static com.zenmeno.tpms.app.AppTestSupport.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.view.View;
import android.widget.ListView;

import com.zenmeno.tpms.utility.SampleGattAttributes;
import com.zenmeno.tpms.utility.WebServiceDO;
import com.zenmeno.tpms.utility.WheelUnitCommandConvert;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** The voice controller dongle, reached offline from HomeActivity through a new 4-wheel car's settings. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControllerTest {
	/**
	 * The fake dongle's address; the connected-state text is formatted with it.
	 */
	private static final String DONGLE = "AA:BB:CC:DD:EE:01";
	private MainActivity mMain;
	private FragmentSetting mSetting;
	private BluetoothDevice mDongle;
	private BluetoothGatt mGatt;
	/**
	 * Replaced by dongleService on each connection; the test pushes the dongle's answers through
	 * it.
	 */
	private BluetoothGattCharacteristic mNotify;
	/**
	 * The value the app last wrote to a descriptor, kept by Recorder.onDescriptorWrite.
	 */
	private byte[] mDescriptorValue;
	/**
	 * Copies of the frames the app wrote, in the order it wrote them.
	 */
	private final List<byte[]> mLstWritten = new ArrayList<byte[]>();

	@Test
	public void dongleIsFoundAndConnected() {
		View v = pickDongle();
		assertEquals(1, ((ListView) v.findViewById(R.id.lvDevice)).getCount()); // the other device lacks SERVICE
		assertEquals(mMain.getString(R.string.voice_state_connected, DONGLE), text(v, R.id.tvConnectState));
		String strServices = text(v, R.id.tvGattServices);
		// Each service is listed as its name, a line break, two spaces and its UUID.
		assertTrue(strServices, strServices.contains("Writer Controller Service\n  " + SampleGattAttributes.SERVICE_WRITE));
		assertTrue(strServices, strServices.contains("Notify Controller Service\n  " + SampleGattAttributes.SERVICE_NOTIFY));
	}

	@Test
	public void fourWheelFramesAreWrittenInOrderWithTheirCrc() {
		pickDongle();
		back(mMain);
		// The tires are added to this argument object before the learning screen opens, and the
		// learning screen then writes one frame for each of them.
		CarElementDO cedo = (CarElementDO) mSetting.getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		// Locations are listed out of order, so the frames must follow the tire list: 3 gives 60,
		// 1 gives 00, 4 gives 40 and 2 gives 20.
		int[] iLocation = {3, 1, 4, 2};
		String[] strLocationCode = {"60", "00", "40", "20"};
		for (int i = 0; i < 4; i++) {
			WebServiceDO.TireElementDO tedo = new WebServiceDO().new TireElementDO();
			tedo.Location = iLocation[i];
			// Eight hex digits, so each serial fills four bytes of the frame.
			tedo.SerialNumber = "1A2B3C4" + i;
			cedo.TireList.add(tedo);
		}
		mSetting.getView().findViewById(R.id.btnVoiceControllerSettingLearning).performClick();
		idle();
		View v = top(mMain).getView();
		connect();

		// The app must enable notifications on the dongle's notify characteristic.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, mDescriptorValue);
		assertEquals(4, mLstWritten.size());
		for (int i = 0; i < 4; i++) {
			// 55, location, sensor id, max 300 / 2.5, min 180 / 2.5, 80 + 40 degrees, unit, CRC
			String strFrame = "55" + strLocationCode[i] + "1A2B3C4" + i + "0078" + "0048" + "78" + "01";
			byte[] frame = mLstWritten.get(i);
			// The last byte is the CRC of the 12 bytes before it, written as two hex digits.
			assertEquals(strFrame + String.format("%02X", crc8(frame, frame.length - 1)), hex(frame));
		}
		assertEquals(mMain.getString(R.string.voice_learning_finish, 4), text(v, R.id.tvProgress));

		// the dongle answers through SERVICE_NOTIFY
		mNotify.setValue(new byte[] {0x55, (byte) 0xA1});
		// The callback held by the shadow is the Recorder, which hands the change on to the app.
		shadowOf(mGatt).getGattCallback().onCharacteristicChanged(mGatt, mNotify);
		idle();
		// The answer is shown as hex bytes separated by spaces, so 0x55, 0xA1 reads "55 A1".
		assertEquals(mMain.getString(R.string.voice_answer, "55 A1"), text(v, R.id.tvAnswer).trim());
	}

	@Test
	public void unitFramesGiveEachWheelItsOwnTwoDigitLocation() {
		for (double dCarType : new double[] {3.2, 6.1, 6.2}) {
			CarElementDO cedo = new WebServiceDO().new CarElementDO();
			cedo.CarType = dCarType;
			// 3.2 stands for three wheels here; 6.1 and 6.2 both stand for six.
			int iWheels = dCarType == 3.2 ? 3 : 6;
			for (int i = 1; i <= iWheels; i++) {
				WebServiceDO.TireElementDO tedo = new WebServiceDO().new TireElementDO();
				tedo.Location = i;
				tedo.SerialNumber = "1A2B3C4" + i;
				cedo.TireList.add(tedo);
			}
			Set<Integer> setLocation = new HashSet<Integer>();
			for (byte[] frame : new WheelUnitCommandConvert(cedo).getCommand()) {
				// 55, location, sensor id, max, min, temperature, unit, CRC
				assertEquals(hex(frame), 13, frame.length);
				// The & 0xFF makes the signed byte unsigned, so a CRC of 0xF4, stored as -12,
				// compares as 244.
				assertEquals(crc8(frame, 12), frame[12] & 0xFF);
				setLocation.add(frame[1] & 0xFF);
			}
			// The set reaches the wheel count only if no two frames share a location byte.
			assertEquals("CarType " + dCarType, iWheels, setLocation.size());
		}
	}

	/** CRC-8, polynomial x^8 + x^2 + x + 1, initial value 0, worked bit by bit over the first iLength bytes. */
	private static int crc8(byte[] data, int iLength) {
		int crc = 0;
		// Bits are taken most significant first: i / 8 picks the byte and 7 - i % 8 picks the bit
		// within it.
		for (int i = 0; i < iLength * 8; i++) {
			int bit = (data[i / 8] >> (7 - i % 8)) & 1;
			// Shifts left, keeps 8 bits, and XORs 0x07 when the outgoing top bit differs from the
			// input bit; for the single byte 0x80 this gives 0x07, 0x0E, 0x1C, 0x38, 0x70, 0xE0,
			// 0xC7 and then 0x89.
			crc = ((crc << 1) & 0xFF) ^ ((((crc >> 7) & 1) ^ bit) == 1 ? 0x07 : 0);
		}
		return crc;
	}

	/** Home, offline, a 4-wheel car, settings, the voice controller; the dongle is picked from the list. */
	private View pickDongle() {
		assertEquals(0xF4, crc8("123456789".getBytes(), 9)); // the published check value of this CRC
		mMain = startOffline().get();
		mSetting = openSetting(mMain, R.id.btnWheel4);

		// the dongle advertises SERVICE (16-bit ed01); another device near it does not
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		mDongle = adapter.getRemoteDevice(DONGLE);
		shadowOf(mDongle).setName("Voice dongle");
		// Runs when the app opens a GATT connection. The old callback must be read before
		// setGattCallback replaces it, so that the Recorder can pass calls on to the app.
		shadowOf(mDongle).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt gatt) {
				mGatt = gatt;
				ShadowBluetoothGatt sg = shadowOf(gatt);
				sg.addDiscoverableService(dongleService());
				sg.setGattCallback(new Recorder(sg.getGattCallback()));
			}
		});
		// The 16-bit UUID is given low byte first, so 0x01, 0xED advertise ed01.
		byte[] record = {0x02, 0x01, 0x06, 0x03, 0x03, 0x01, (byte) 0xED};
		// The signal strength of -50 and timestamp of 0 are the same for both results.
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(mDongle, ScanRecord.parseFromBytes(record), -50, 0));
		byte[] recordOther = {0x02, 0x01, 0x06, 0x03, 0x03, 0x0F, 0x18};
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
				new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"), ScanRecord.parseFromBytes(recordOther), -50, 0));

		mSetting.getView().findViewById(R.id.btnVoiceControllerSetting).performClick();
		idle();
		View v = top(mMain).getView();
		ListView lv = (ListView) v.findViewById(R.id.lvDevice);
		// Clicks row 0, the dongle, which is the list's only row.
		lv.performItemClick(null, 0, 0);
		connect();
		return v;
	}

	private void connect() {
		// Delivered through the Recorder to the app; idle then runs the work the app posted in
		// response.
		shadowOf(mDongle).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		idle();
	}

	private BluetoothGattService dongleService() {
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(SampleGattAttributes.SERVICE),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.SERVICE_WRITE),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		mNotify = new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.SERVICE_NOTIFY),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		// The client configuration descriptor, through which the app enables notifications.
		mNotify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(mNotify);
		return service;
	}

	/** The dongle's side: keeps what the app writes and hands every callback on to the app. */
	private class Recorder extends BluetoothGattCallback {
		/**
		 * The app's own callback, which receives every call after the Recorder has taken what it
		 * needs.
		 */
		private final BluetoothGattCallback mApp;

		Recorder(BluetoothGattCallback app) {
			mApp = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			mApp.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			mApp.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			mDescriptorValue = descriptor.getValue();
			mApp.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Kept as a copy so that a later write to the same characteristic cannot change a
			// frame already recorded.
			mLstWritten.add(characteristic.getValue().clone());
			mApp.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			mApp.onCharacteristicChanged(gatt, characteristic);
		}
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Formatter prints a negative byte as unsigned, so (byte) 0xA1 gives "A1".
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
