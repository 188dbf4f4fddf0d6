/*
 * Works as a chain of GATT callbacks, each posted to the main thread: connect, discover services,
 * enable notifications by writing a descriptor, then write the frames one at a time. Each
 * onCharacteristicWrite advances mSentCount and sends the next frame, so the next write waits for
 * the last write's callback. The frames are built once in initialView from the car's CarType, and
 * the dongle address comes from the preference that FragmentVoiceController saves. Notifications
 * from the dongle are appended to the answer view as they arrive, apart from the write sequence.
 */
package com.zenmeno.tpms.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.SampleGattAttributes;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;
import com.zenmeno.tpms.utility.Wheel2CommandConvert;
import com.zenmeno.tpms.utility.Wheel38CommandConvert;
import com.zenmeno.tpms.utility.Wheel3_1CommandConvert;
import com.zenmeno.tpms.utility.Wheel3_2CommandConvert;
import com.zenmeno.tpms.utility.Wheel4CommandConvert;
import com.zenmeno.tpms.utility.Wheel6_1CommandConvert;
import com.zenmeno.tpms.utility.Wheel6_2CommandConvert;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Connects to the dongle picked in FragmentVoiceController, switches on the notifications of
 * SERVICE_NOTIFY and writes the car's frames, one per tire, to SERVICE_WRITE; the next frame goes
 * after the dongle confirms the last. The dongle's answers are shown as hex.
 */
public class FragmentVoiceLearning extends BaseFragment {

	/**
	 * Opened in initialView and closed only in onDestroy; writeNextCommand writes through it.
	 */
	private BluetoothGatt mGatt = null;
	/**
	 * Set in enableNotification; if the dongle has no SERVICE_WRITE characteristic it stays null
	 * and no frame is written.
	 */
	private BluetoothGattCharacteristic mWriteCharacteristic = null;
	/**
	 * Frames in send order; mSentCount is the index of the next one and equals the size once all
	 * are sent.
	 */
	private List<byte[]> mLstCommand = new ArrayList<byte[]>();
	/**
	 * Counts write confirmations: it rises only in onCharacteristicWrite, whatever the write
	 * status.
	 */
	private int mSentCount = 0;
	private TextView mTvConnectState = null;
	private TextView mTvProgress = null;
	private TextView mTvAnswer = null;
	// GATT callbacks come on a binder thread; writes and views are handled on the main thread.
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static FragmentVoiceLearning getInstance(CarElementDO cdo) {
		FragmentVoiceLearning fragment = new FragmentVoiceLearning();
		Bundle bundle = new Bundle();
		bundle.putSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO, cdo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onFragmentResume() {
		mActivity.setCustomActionBarTitle(R.string.voice_learning_title);
	}

	@Override
	protected boolean onFragmentKeyDown() {
		return false;
	}

	@Override
	protected View onCreatView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vParent = inflater.inflate(R.layout.fragment_voice_learning, null);
		return vParent;
	}

	@Override
	protected void initialView(View vParent) {
		mTvConnectState = (TextView) vParent.findViewById(R.id.tvConnectState);
		mTvProgress = (TextView) vParent.findViewById(R.id.tvProgress);
		mTvAnswer = (TextView) vParent.findViewById(R.id.tvAnswer);

		CarElementDO cedo = (CarElementDO) getArguments().getSerializable(GlobalParams.BUNDLE_CAR_ELEMENT_DO);
		// The frames are fixed here, before any connection; a CarType that buildCommand does not
		// list gives an empty list, so progress goes straight to the finish text.
		mLstCommand = buildCommand(cedo);

		String strAddress = PreferenceManager.getDefaultSharedPreferences(mActivity)
				.getString(FragmentVoiceController.PREF_DONGLE_ADDRESS, null);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			mTvConnectState.setText(R.string.bluetooth_not_enable_message);
		} else if (strAddress == null) {
			mTvConnectState.setText(R.string.voice_no_dongle);
		} else {
			mTvConnectState.setText(mActivity.getString(R.string.voice_state_connecting, strAddress));
			// autoConnect is false, a direct attempt; the callbacks below drive the rest of the
			// sequence.
			mGatt = adapter.getRemoteDevice(strAddress).connectGatt(mActivity, false, mGattCallback);
		}
	}

	/**
	 * The frames of the converter for the car's wheel layout.
	 */
	private List<byte[]> buildCommand(CarElementDO cedo) {
		// Each branch needs CarType to equal the literal exactly as a double. Example: 3.2 picks
		// Wheel3_2CommandConvert, while a value such as 5.0 falls through to an empty list.
		if (cedo.CarType == 2.0) {
			return new Wheel2CommandConvert(cedo).getCommand();
		} else if (cedo.CarType == 3.1) {
			return new Wheel3_1CommandConvert(cedo).getCommand();
		} else if (cedo.CarType == 3.2) {
			return new Wheel3_2CommandConvert(cedo).getCommand();
		} else if (cedo.CarType == 4.0) {
			return new Wheel4CommandConvert(cedo).getCommand();
		} else if (cedo.CarType == 6.1) {
			return new Wheel6_1CommandConvert(cedo).getCommand();
		} else if (cedo.CarType == 6.2) {
			return new Wheel6_2CommandConvert(cedo).getCommand();
		} else if (cedo.CarType == 38.0) {
			return new Wheel38CommandConvert(cedo).getCommand();
		}
		return new ArrayList<byte[]>();
	}

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						mTvConnectState.setText(mActivity.getString(R.string.voice_state_connected, gatt.getDevice().getAddress()));
						// Service discovery starts only after the link is up; other states, such
						// as connecting, leave the text unchanged.
						gatt.discoverServices();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						mTvConnectState.setText(R.string.voice_state_disconnected);
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Runs after discovery whatever its status.
					enableNotification(gatt);
				}
			});
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The descriptor write confirms that notifications are on, and only then does
					// the first frame go, so the dongle's answer to it can arrive as a
					// notification.
					writeNextCommand();
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The count rises before the next write, so the frame just confirmed is not
					// sent again. Example: with four frames, the fourth confirmation makes
					// mSentCount 4 and writeNextCommand shows the finish text.
					mSentCount++;
					writeNextCommand();
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// The bytes are turned into text on the callback thread, before posting, so the
			// runnable carries this notification's value as a string.
			final String strAnswer = toHexString(characteristic.getValue());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mTvAnswer.append(mActivity.getString(R.string.voice_answer, strAnswer) + "\n");
				}
			});
		}
	};

	/**
	 * Finds the notify and write characteristics in whichever service holds them, switches the
	 * notifications on, and starts writing once the dongle has taken the descriptor.
	 */
	private void enableNotification(BluetoothGatt gatt) {
		BluetoothGattCharacteristic notify = null;
		for (BluetoothGattService service : gatt.getServices()) {
			// Each characteristic is taken from the first service that has it; services after that
			// cannot replace it.
			if (notify == null) {
				notify = service.getCharacteristic(UUID.fromString(SampleGattAttributes.SERVICE_NOTIFY));
			}
			if (mWriteCharacteristic == null) {
				mWriteCharacteristic = service.getCharacteristic(UUID.fromString(SampleGattAttributes.SERVICE_WRITE));
			}
		}
		if (mWriteCharacteristic == null) {
			// Without a write characteristic the device is reported as not a dongle and nothing is
			// sent.
			mTvConnectState.setText(R.string.voice_not_dongle);
			return;
		}
		BluetoothGattDescriptor descriptor = notify == null ? null
				: notify.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
		// With no notify characteristic, or no client configuration descriptor on it, writing
		// starts at once, since no onDescriptorWrite will come.
		if (descriptor == null) {
			writeNextCommand();
			return;
		}
		// Notifications are enabled locally first, then on the dongle through the descriptor; its
		// onDescriptorWrite starts the frames.
		gatt.setCharacteristicNotification(notify, true);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(descriptor);
	}

	private void writeNextCommand() {
		// Once every frame is confirmed, or when the list is empty, only the finish text with the
		// frame count is shown.
		if (mSentCount >= mLstCommand.size()) {
			mTvProgress.setText(mActivity.getString(R.string.voice_learning_finish, mLstCommand.size()));
			return;
		}
		// Progress is 1-based: while frame index 0 is being written the text shows 1 of n.
		mTvProgress.setText(mActivity.getString(R.string.voice_learning_progress, mSentCount + 1, mLstCommand.size()));
		mWriteCharacteristic.setValue(mLstCommand.get(mSentCount));
		mGatt.writeCharacteristic(mWriteCharacteristic);
	}

	private String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Example: bytes 0x0A and 0xFF give "0A FF"; %02X formats a negative byte as its
			// unsigned two-digit value, and trim removes the space after the last byte.
			sb.append(String.format("%02X ", b));
		}
		return sb.toString().trim();
	}

	@Override
	public void onDestroy() {
		// Queued posts are dropped before the connection closes, so no pending write or view
		// update runs afterwards.
		mHandler.removeCallbacksAndMessages(null);
		if (mGatt != null) {
			mGatt.close();
			mGatt = null;
		}
		super.onDestroy();
	}
}
