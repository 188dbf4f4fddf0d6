/*
 * Hosts the screen that shows one car at a time and lets the user switch, add or delete cars
 * through the sliding menu. On start it requests the car list from the web service; GetCarHandler
 * reconciles that reply with the locally stored copy, keeps the result in mCdoStore and opens the
 * fragment matching the first car's CarType. Sensor readings broadcast by ServiceScan are turned
 * into messages and passed to whichever handler a fragment registered through
 * setDataTransferHandler. A GPS listener and a ten-second timer share the mSpeedGet flag to keep a
 * km/h label in the action bar current. mCdoStore is saved locally, and uploaded unless offline,
 * from onStop and onDestroy.
 */
package com.zenmeno.tpms.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.example.BaseActivity;
import com.garsalix.Utility.ViewAdjuster;
import com.zenmeno.tpms.data.ScanDataDO;
import com.zenmeno.tpms.data.ScanDataDO.ElementDO;
import com.zenmeno.tpms.utility.BaseFragment;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.SetAlarm;
import com.zenmeno.tpms.utility.WebServiceDO;
import com.zenmeno.tpms.utility.WebServiceDO.CarDO;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;
import com.zenmeno.tpms.utility.WebServiceFunc;
import com.radiusnetworks.ibeacon.IBeaconConsumer;
import com.radiusnetworks.ibeacon.IBeaconManager;
import com.radiusnetworks.ibeaconreference.BeaconServiceUtility;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onIBeaconServiceConnect is empty; beacon scanning is started through BeaconServiceUtility in
 * enableBluetooth instead.
 */
public class MainActivity extends BaseActivity implements IBeaconConsumer {

	/**
	 * Created and started only when enableBluetooth finds Bluetooth available.
	 */
	private BeaconServiceUtility beaconUtill = null;
	/**
	 * Receives each reading built in mBroadcastReceiver; while it is null, readings are parsed and
	 * then dropped.
	 */
	private Handler mDataTransferHandler = null;
	private TextToSpeech mTts = null;
	/**
	 * Request code shared by checkTextToSpeech and onActivityResult to recognise the TTS data
	 * check result.
	 */
	private int REQUEST_TTS_CHECK = 3;

	private LocationManager mLocationManager;

	/**
	 * Volatile because the location listener sets it on the main thread while CheckSpeedTask reads
	 * and clears it on the timer's thread.
	 */
	private volatile boolean mSpeedGet = false;
	/**
	 * Daemon timer, so it cannot keep the process alive; it is cancelled in onDestroy.
	 */
	private Timer mCheckSpeedTimer = new Timer(true);
	/**
	 * In-memory car list: filled by GetCarHandler, edited by updateCarData, written back to
	 * ReadStoreManager in onStop and onDestroy.
	 */
	private WebServiceDO.CarDO mCdoStore;
	private String strLoginMode;

	/**
	 * Only assigned on API level 23 and above; enableLocation reads it.
	 */
	AppLocationService appLocationService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation stays locked to portrait until GetCarHandler has processed the car list and
		// switches to sensor orientation.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_fragment_main);

		// set sliding menu
		setSlidingActionBarEnabled(true);
		// set top bar
		setCustomActionBarTitle("");

		// The local variable shadows the field, so it is copied into the field on the next line
		// before the menu fragment gets it.
		String strLoginMode = getIntent().getStringExtra("LoginMode");
		this.strLoginMode = strLoginMode;
		((MenuListFragment) mMenuFrag).SetMode(strLoginMode);

		// enable ble
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			enableBluetooth();
			appLocationService = new AppLocationService(
					MainActivity.this);
		} else {
			enableBluetooth();
		}

		// Each back stack change resets the custom action bar, then lets the visible fragment
		// reapply its own title and buttons through setOnFragmentResume.
		this.getSupportFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {

					@Override
					public void onBackStackChanged() {
						System.gc();
						setCustomActionBarTitle("");
						setOther(null);
						setBackEnable(true);

						// Assumes the content frame only ever holds BaseFragment subclasses;
						// another fragment type there would throw ClassCastException.
						BaseFragment fragment = (BaseFragment) getFragment();
						if (fragment != null) {
							// for every onResume
							fragment.setOnFragmentResume();
							ImageView ivHome = (ImageView) findViewById(R.id.ivHome);
							// set menu or back icon
							if (getSupportFragmentManager()
									.getBackStackEntryCount() < 1) {
								mSlidingMenu.setSlidingEnabled(true);
								ivHome.setBackgroundResource(R.drawable.btnstyle_nav_menu);
							} else {
								mSlidingMenu.setSlidingEnabled(false);
								ivHome.setBackgroundResource(R.drawable.btnstyle_nav_back);

							}

							// Both branches pass false, so the speed label ends up hidden after
							// every back stack change whatever fragment is shown.
							if (fragment instanceof FragmentWheel2
									|| fragment instanceof FragmentWheel3_1
									|| fragment instanceof FragmentWheel3_2
									|| fragment instanceof FragmentWheel4
									|| fragment instanceof FragmentWheel6_1
									|| fragment instanceof FragmentWheel6_2
									|| fragment instanceof FragmentWheel38) {
								setActionBarSpeedEnable(false);
							} else {
								setActionBarSpeedEnable(false);
							}

						}
					}

				});

		// The TTS engine is not built here; it is created in onActivityResult once this check
		// activity returns.
		checkTextToSpeech();

		initialSpeed();
	}

	/**
	 * Requests GPS fixes at most every 1000 ms with no minimum distance and starts the check every
	 * 10 s from time zero; any exception, such as a missing location permission, only shows a
	 * toast, leaving the speed label without updates.
	 */
	private void initialSpeed() {

		try {

			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
			mCheckSpeedTimer.schedule(new CheckSpeedTask(), 0, 10000);

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "Can't use GPS, speed can not be detected",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Does nothing while mCdoStore is null; otherwise sends the whole ResponseData as JSON with
	 * the current time, and the reply handler refreshes the car list in the menu.
	 */
	public void uploadAllCarData() {

		if (this.mCdoStore != null) {

			ReadStoreManager rsm = ReadStoreManager.getInstance(this);

			Calendar cNow = Calendar.getInstance();

			Gson gson = new Gson();
			WebServiceFunc wsf = new WebServiceFunc();
			Handler h = new Handler() {

				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					refreshCarMenuList();
				}

			};
			wsf.sendAllCarSetting(this, h, rsm.getEmail(),
					cNow.getTimeInMillis(), "0", gson.toJson(mCdoStore.ResponseData));
		}

	}

	/**
	 * Replaces the car with the same CarId and puts the new copy first, e.g. [A, B, C] updated
	 * with B' becomes [B', A, C]; with no match the car is simply prepended, and with mCdoStore
	 * still null the exception is printed and nothing is uploaded.
	 */
	public void updateCarData(CarElementDO cedoSource) {

		try {
			for (int i = 0; i < mCdoStore.ResponseData.CarList.size(); i++) {
				if (mCdoStore.ResponseData.CarList.get(i).CarId.equals(
						cedoSource.CarId)) {
					mCdoStore.ResponseData.CarList.remove(i);
					break;
				}
			}

			mCdoStore.ResponseData.CarList.add(0, cedoSource);
			uploadAllCarData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Handles the car list reply from the web service; msg.obj holds the server CarDO or null when
	 * none arrived.
	 */
	private class GetCarHandler extends Handler {
		public GetCarHandler() {
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			ReadStoreManager rsm = ReadStoreManager
					.getInstance(MainActivity.this);

			if (msg.obj != null) {
				CarDO cdoWeb = (CarDO) msg.obj;
				CarDO cdoSave = rsm.getCarData();
				// Online, the copy with the higher DataVersion wins: stored 1000 and server 1500
				// stores the server copy, while stored 2000 and server 1500 keeps the stored copy
				// and uploads it; in offline mode the server copy is ignored.
				if (cdoSave != null) {
					Gson gson = new Gson();
					if (rsm.getLoginMode().equals("offline") == false) {
						if (cdoSave.ResponseData.DataVersion <= cdoWeb.ResponseData.DataVersion) {
							rsm.setCarData(cdoWeb);
						} else {
							Calendar cNow = Calendar.getInstance();
							WebServiceFunc wsf = new WebServiceFunc();
							wsf.sendAllCarSetting(MainActivity.this, null,
									rsm.getEmail(), cNow.getTimeInMillis(),
									"0", gson.toJson(cdoSave.ResponseData));
						}
					}
				} else {
					rsm.setCarData(cdoWeb);
				}

				// Reloaded from the store so mCdoStore always matches whichever copy the
				// reconciliation kept.
				mCdoStore = rsm.getCarData();
				((MenuListFragment) mMenuFrag).setCarData(mCdoStore);

				// change to top car type
				if (mCdoStore.ResponseData.CarList.size() > 0) {
					changeCarTypeFragment(mCdoStore.ResponseData.CarList.get(0));
				} else {
					changeCarTypeFragment(null);
				}

				((MenuListFragment) mMenuFrag).setMenuCarSelectHandler(mMenuSelectHandler);
			} else {
				// No server data: the stored list is used, and with nothing stored either the
				// add-car page is opened.
				mCdoStore = rsm.getCarData();
				if (mCdoStore != null) {
					((MenuListFragment) mMenuFrag).setCarData(mCdoStore);

					// change to top car type
					if (mCdoStore.ResponseData.CarList.size() > 0) {
						changeCarTypeFragment(mCdoStore.ResponseData.CarList
								.get(0));
					} else {
						changeCarTypeFragment(null);
					}

					((MenuListFragment) mMenuFrag)
							.setMenuCarSelectHandler(mMenuSelectHandler);
				} else {
					CarDO cdoWeb = (CarDO) msg.obj;
					rsm.setCarData(cdoWeb);
					mCdoStore = rsm.getCarData();
					((MenuListFragment) mMenuFrag).setCarData(mCdoStore);
					changeCarTypeFragment(null);
					((MenuListFragment) mMenuFrag)
							.setMenuCarSelectHandler(mMenuSelectHandler);
				}
			}

			// Rotation is allowed only from this point, after the first car page has been chosen.
			MainActivity.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

	}

	/**
	 * Overrides dispatchMessage, so the menu's messages are handled immediately on the calling
	 * thread rather than queued; the car list is reread from the store on each message.
	 */
	private Handler mMenuSelectHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			ReadStoreManager rsm = ReadStoreManager.getInstance(MainActivity.this);
			CarDO cdo = rsm.getCarData();
			if (msg.what == GlobalParams.HANDLER_KEY_CHANGE_CAR) {

				if (msg.obj != null) {
					// Reset before switching so the new car page does not start with the previous
					// car's all-wheels-correct state.
					GlobalParams.IsAllWheelCorrectBroadcast = false;
					CarElementDO cedo = (CarElementDO) msg.obj;
					changeCarTypeFragment(cedo);
				}

			} else if (msg.what == GlobalParams.HANDLER_KEY_CHANGE_ADD) {
				// The default name is the resource text plus the next ordinal, e.g. with two cars
				// stored the new one is numbered 3.
				GlobalParams.IsAllWheelCorrectBroadcast = false;
				// add car type
				FragmentAdd fragment = FragmentAdd
						.getInstance(getString(R.string.menu_car_auto_number_unit)
								+ String.valueOf(cdo.ResponseData.CarList
										.size() + 1));
				gotoSubmainFragment(fragment);
			}
			else if (msg.what == GlobalParams.HANDLER_KEY_DELETE_CAR) {
				((MenuListFragment) mMenuFrag).refreshCarList();
				// The deleted car may have been the monitored one, so monitoring is cleared before
				// the first remaining car is shown or, with none left, the add-car page numbered 1
				// opens.
				rsm.setMonitorCarData(null);
				if (cdo.ResponseData.CarList.size() > 0) {
					changeCarTypeFragment(cdo.ResponseData.CarList.get(0));
				} else {
					// add car type
					FragmentAdd fragment = FragmentAdd
							.getInstance(getString(R.string.menu_car_auto_number_unit)
									+ String.valueOf(cdo.ResponseData.CarList
				.size() + 1));
					gotoSubmainFragment(fragment);
				}

			}
		}

	};

	/**
	 * A null car opens the add-car page numbered 1; otherwise the car's old scan data is removed,
	 * it becomes the monitored car, the running wheel page is stopped and the page for its CarType
	 * replaces it.
	 */
	private void changeCarTypeFragment(CarElementDO cedo) {

		if (cedo == null) {
			// add car type
			FragmentAdd fragment = FragmentAdd
					.getInstance(getString(R.string.menu_car_auto_number_unit)
							+ "1");
			gotoSubmainFragment(fragment);
		} else {
			// remove all scan data
			clearScanData(cedo);

			ReadStoreManager rsm = ReadStoreManager.getInstance(this);
			rsm.setMonitorCarData(cedo);

			// check current timer
			Fragment fragmentCurrent = getFragment();
			if (fragmentCurrent instanceof FragmentWheel2) {
				((FragmentWheel2) fragmentCurrent).onFragmentKeyDown();
			} else if (fragmentCurrent instanceof FragmentWheel3_1) {
				((FragmentWheel3_1) fragmentCurrent).onFragmentKeyDown();
			} else if (fragmentCurrent instanceof FragmentWheel3_2) {
				((FragmentWheel3_2) fragmentCurrent).onFragmentKeyDown();
			} else if (fragmentCurrent instanceof FragmentWheel4) {
				((FragmentWheel4) fragmentCurrent).onFragmentKeyDown();
			} else if (fragmentCurrent instanceof FragmentWheel6_1) {
				((FragmentWheel6_1) fragmentCurrent).onFragmentKeyDown();
			} else if (fragmentCurrent instanceof FragmentWheel6_2) {
				((FragmentWheel6_2) fragmentCurrent).onFragmentKeyDown();
			} else if (fragmentCurrent instanceof FragmentWheel38) {
				((FragmentWheel38) fragmentCurrent).onFragmentKeyDown();
			}

			// CarType is compared against exact values, including fractional ones such as 3.1 and
			// 6.2; a value matching none of the seven leaves the current fragment in place.
			if (cedo.CarType == 2) {
				FragmentWheel2 fragment = FragmentWheel2.getInstance(cedo);
				gotoSubmainFragment(fragment);
			} else if (cedo.CarType == 3.1) {
				FragmentWheel3_1 fragment = FragmentWheel3_1.getInstance(cedo);
				gotoSubmainFragment(fragment);
			} else if (cedo.CarType == 3.2) {
				FragmentWheel3_2 fragment = FragmentWheel3_2.getInstance(cedo);
				gotoSubmainFragment(fragment);
			} else if (cedo.CarType == 4) {
				FragmentWheel4 fragment = FragmentWheel4.getInstance(cedo);
				gotoSubmainFragment(fragment);
			} else if (cedo.CarType == 6.1) {
				FragmentWheel6_1 fragment = FragmentWheel6_1.getInstance(cedo);
				gotoSubmainFragment(fragment);
			} else if (cedo.CarType == 6.2) {
				FragmentWheel6_2 fragment = FragmentWheel6_2.getInstance(cedo);
				gotoSubmainFragment(fragment);
			} else if (cedo.CarType == 38) {
				FragmentWheel38 fragment = FragmentWheel38.getInstance(cedo);
				gotoSubmainFragment(fragment);
			}
		}
	}

	/**
	 * Clears stored scan readings for this CarId so the newly chosen page starts without earlier
	 * readings.
	 */
	private void clearScanData(CarElementDO cedo) {
		ReadStoreManager rsm = ReadStoreManager.getInstance(this);
		rsm.removeScanData(cedo.CarId);
	}

	public void refreshCarMenuList() {
		((MenuListFragment) mMenuFrag).refreshCarList();
	}

	/**
	 * Replaces the content without adding to the back stack, so the menu icon stays;
	 * commitAllowingStateLoss lets this run from asynchronous web replies after state has been
	 * saved, and nothing is committed once the activity is finishing.
	 */
	public void gotoSubmainFragment(Fragment target) {
		// set fragment
		setActionBarSpeedEnable(false);
		removeFragmentCheckTimer();
		if (!isFinishing()) {
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.flContent, target);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Only the seven wheel page types are told to stop; any other fragment, or none, is left as it
	 * is.
	 */
	public void removeFragmentCheckTimer() {
		// check current timer
		Fragment fragmentCurrent = getFragment();
		if (fragmentCurrent instanceof FragmentWheel2) {
			((FragmentWheel2) fragmentCurrent).onFragmentKeyDown();
		} else if (fragmentCurrent instanceof FragmentWheel3_1) {
			((FragmentWheel3_1) fragmentCurrent).onFragmentKeyDown();
		} else if (fragmentCurrent instanceof FragmentWheel3_2) {
			((FragmentWheel3_2) fragmentCurrent).onFragmentKeyDown();
		} else if (fragmentCurrent instanceof FragmentWheel4) {
			((FragmentWheel4) fragmentCurrent).onFragmentKeyDown();
		} else if (fragmentCurrent instanceof FragmentWheel6_1) {
			((FragmentWheel6_1) fragmentCurrent).onFragmentKeyDown();
		} else if (fragmentCurrent instanceof FragmentWheel6_2) {
			((FragmentWheel6_2) fragmentCurrent).onFragmentKeyDown();
		} else if (fragmentCurrent instanceof FragmentWheel38) {
			((FragmentWheel38) fragmentCurrent).onFragmentKeyDown();
		}
	}

	/**
	 * Online, DataVersion is stamped with the current time before saving and uploading, so a later
	 * GetCarHandler run, which keeps the server copy only when its DataVersion is at least the
	 * stored one, treats this copy as newer unless the server holds a later stamp.
	 */
	@Override
	protected void onDestroy() {

		ReadStoreManager rsm = ReadStoreManager.getInstance(MainActivity.this);
		if (rsm.getLoginMode().equals("offline") == false) {
			if (this.mCdoStore != null && rsm.getCarData() != null) {
				Calendar cCalendar = Calendar.getInstance();
				mCdoStore.ResponseData.DataVersion = cCalendar
						.getTimeInMillis();
				rsm.setCarData(mCdoStore);
				Gson gson = new Gson();
				WebServiceFunc wsf = new WebServiceFunc();
				wsf.sendAllCarSetting(MainActivity.this, null, rsm.getEmail(),
						cCalendar.getTimeInMillis(), "0", gson.toJson(rsm.getCarData().ResponseData));
			}
		} else {
			rsm.setCarData(mCdoStore);
		}

		// Released here because the engine is bound to this activity.
		if (mTts != null) {
			// Close the Text to Speech Library
			mTts.stop();
			mTts.shutdown();
		}

		GlobalParams.IsAllWheelCorrectBroadcast = false;

		if (mLocationManager != null) {
			// Logout listener
			mLocationManager.removeUpdates(mLocationListener);
		}

		// Stops CheckSpeedTask so it no longer posts label updates to a destroyed activity.
		if (mCheckSpeedTimer != null) {
			mCheckSpeedTimer.cancel();
		}

		super.onDestroy();

	}

	/**
	 * The context argument is not used; QUEUE_FLUSH drops anything still being spoken, and nothing
	 * is said while the engine has not been created.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void speakMessage(Context context, String strMessage) {
		if (mTts != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				mTts.speak(strMessage, TextToSpeech.QUEUE_FLUSH, null, null);
			} else {
				mTts.speak(strMessage, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
	}

	@Override
	public void onIBeaconServiceConnect() {

	}

	@Override
	public void onResume() {
		super.onResume();
		BaseFragment fragment = (BaseFragment) getFragment();
		if (fragment != null) {
			// for every onResume
			fragment.setOnFragmentResume();
		}

		// Registered in onResume and unregistered in onPause, so scan readings reach fragments
		// only while this screen is in the foreground.
		registerReceiver(mBroadcastReceiver, new IntentFilter(
				ServiceScan.BROADCAST_ACTION));
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Saves and uploads the same way as onDestroy, so changes survive the app being killed after
	 * it leaves the screen.
	 */
	@Override
	public void onStop() {

		ReadStoreManager rsm = ReadStoreManager.getInstance(MainActivity.this);
		if (rsm.getLoginMode().equals("offline") == false) {
			if (this.mCdoStore != null && rsm.getCarData() != null) {
				Calendar cCalendar = Calendar.getInstance();
				mCdoStore.ResponseData.DataVersion = cCalendar
						.getTimeInMillis();
				rsm.setCarData(mCdoStore);
				Gson gson = new Gson();
				WebServiceFunc wsf = new WebServiceFunc();
				wsf.sendAllCarSetting(MainActivity.this, null, rsm.getEmail(),
						cCalendar.getTimeInMillis(), "0", gson.toJson(rsm.getCarData().ResponseData));
			}
		} else {
			rsm.setCarData(mCdoStore);
		}
		super.onStop();
	}

	/**
	 * Fragments register here to receive readings; the latest caller replaces any earlier handler.
	 */
	public void setDataTransferHandler(Handler handler) {
		mDataTransferHandler = handler;
	}

	/**
	 * Builds one reading from the broadcast extras; a missing or unparsable temperature or
	 * pressure makes parseFloat throw, and that reading is dropped after the stack trace is
	 * printed.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				// ElementDO is an inner class, so a ScanDataDO instance is needed to create it.
				ElementDO doData = new ScanDataDO().new ElementDO();
				String strMajor = intent
						.getStringExtra(ServiceScan.BROADCAST_DATA_MAJOR);
				doData.Major = strMajor;
				String strTemperature = intent
						.getStringExtra(ServiceScan.BROADCAST_DATA_TEMPERATURE);
				doData.Temperature = Float.parseFloat(strTemperature);
				String strPressure = intent
						.getStringExtra(ServiceScan.BROADCAST_DATA_PRESSURE);
				doData.Pressure = Float.parseFloat(strPressure);
				// Missing extras default to time 0 and to false for the low-battery and error
				// flags.
				long lTime = intent.getLongExtra(
						ServiceScan.BROADCAST_DATA_TIME, 0);
				doData.TimeInMillion = lTime;
				boolean bIsLowBattery = intent.getBooleanExtra(
						ServiceScan.BROADCAST_DATA_BATTERY, false);
				doData.IsLowBattery = bIsLowBattery;
				boolean bIsStatusError = intent.getBooleanExtra(
						ServiceScan.BROADCAST_DATA_STATUS_ERROR, false);
				doData.IsStatusError = bIsStatusError;

				Message msg = new Message();
				msg.obj = doData;
				msg.what = GlobalParams.HANDLER_DATA;

				if (mDataTransferHandler != null) {
					// dispatchMessage runs the handler synchronously inside onReceive instead of
					// posting the message.
					mDataTransferHandler.dispatchMessage(msg);
				}

			} catch (Exception ex) {
				ex.printStackTrace();

			}
		}

	};

	/**
	 * If Bluetooth is off, a dialog is shown and dismissing it by any means finishes and exits the
	 * process; otherwise scanning starts, the car list is requested for GetCarHandler and the
	 * alarm is scheduled with the stored record interval.
	 */
	public void enableBluetooth() {

		try {
			IBeaconManager iBeaconManager = IBeaconManager
					.getInstanceForApplication(this);
			if (!iBeaconManager.checkAvailability()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.bluetooth_not_enable_title);
				builder.setMessage(R.string.bluetooth_not_enable_message);
				builder.setPositiveButton(android.R.string.ok, null);
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						MainActivity.this.finish();
						System.exit(0);
					}
				});
				builder.show();
			} else {
				beaconUtill = new BeaconServiceUtility(this);
				beaconUtill.startBackgroundScan();

				ReadStoreManager rsm = ReadStoreManager.getInstance(this);
				WebServiceFunc wsf = new WebServiceFunc();
				wsf.getCarList(this, new GetCarHandler(), rsm.getEmail(), 0);

				SetAlarm sa = new SetAlarm(this);
				sa.checkAlarmSchedule(rsm.getRecordIntervalTime());
			}
		} catch (RuntimeException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.ble_not_enable_title);
			builder.setMessage(R.string.ble_not_enable_message);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					MainActivity.this.finish();
					System.exit(0);
				}
			});
			builder.show();
		}
	}

	/**
	 * Looks up the last network location; when none is available a dialog offers the location
	 * settings, and both buttons end the process, the settings button after opening the settings
	 * screen.
	 */
	public void enableLocation() {

		Location nwLocation = appLocationService
				.getLocation(LocationManager.NETWORK_PROVIDER);

		if (nwLocation == null) {
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(android.R.string.dialog_alert_title);
			builder2.setMessage(R.string.network_settings);

			builder2.setPositiveButton(R.string.menu_settings,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							MainActivity.this.startActivity(intent);
							finish();
							System.exit(0);
						}
					});
			builder2.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							MainActivity.this.finish();
							System.exit(0);
						}
					});

			builder2.show();
		}

	}

	private LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		// Speed arrives in m/s and is truncated to whole km/h, e.g. 13.9 m/s gives 50.04 and shows
		// 50; fixes without speed show 0.
		@Override
		public void onLocationChanged(Location location) {
			location.getLatitude();

			if (location.hasSpeed()) {
				// m/s to km/h
				setActionBarSpeed("("
						+ String.valueOf((int) (location.getSpeed() * 60 * 60 / 1000))
						+ " km/h)");
			} else {
				setActionBarSpeed("(0 km/h)");
			}

			mSpeedGet = true;

		}

	};

	/**
	 * Runs on the timer's thread every 10 s: a flag set since the last run is just cleared,
	 * otherwise the label is reset to 0 on the UI thread, so the label drops to 0 between about 10
	 * and 20 s after the last fix.
	 */
	public class CheckSpeedTask extends TimerTask {

		@Override
		public void run() {
			if (mSpeedGet) {
				mSpeedGet = false;
			} else {
				// setting speed to 0 km/h
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						setActionBarSpeed("(0 km/h)");

					}
				});
			}
		}
	}

	/**
	 * The visible fragment gets the key first and consumes it by returning true; with no fragment
	 * in the content frame every key, including back, is swallowed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		BaseFragment fragment = (BaseFragment) getFragment();
		if (fragment != null) {
			if (!fragment.setOnKeyDownEvent())
				return super.onKeyDown(keyCode, event);
			else
				return true;
		}

		return true;
	}

	private Fragment getFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.flContent);
		return fragment;
	}


	public void setOther(View.OnClickListener click) {
		this.setCustomActionBarOther(click);
	}

	/**
	 * The TTS check result code is not examined, so the engine is created whatever the check
	 * reported; other results are forwarded to the visible fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_TTS_CHECK) {
			enableTts();
		} else {
			BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
					.findFragmentById(R.id.flContent);
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Sends the same request as startup, so GetCarHandler reconciles again and reopens the first
	 * car's page.
	 */
	public void refreshCarListWS() {
		ReadStoreManager rsm = ReadStoreManager.getInstance(MainActivity.this);
		WebServiceFunc wsf = new WebServiceFunc();

		wsf.getCarList(MainActivity.this, new GetCarHandler(), rsm.getEmail(),0);

	}

	/**
	 * Created once; onInit arrives asynchronously, picks US English, then Taiwan Chinese for zh or
	 * plain English for en, and only the last setLanguage result is checked.
	 */
	private void enableTts() {
		if (mTts == null) {
			// prepare tts engine
			mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						// Set preferred language to US english.
						// Note that a language may not be available, and the
						// result will indicate this.
						int result = mTts.setLanguage(Locale.US);
						if (Locale.getDefault().getLanguage().equals("zh")) {
							result = mTts.setLanguage(Locale.TAIWAN);
						}
						if (Locale.getDefault().getLanguage().equals("en")) {
							result = mTts.setLanguage(Locale.ENGLISH);
						}

						if (result == TextToSpeech.LANG_MISSING_DATA
								|| result == TextToSpeech.LANG_NOT_SUPPORTED) {

							Log.e("error", "This Language is not supported");
						}

					} else {
						Log.e("error", "Initilization Failed!");
					}
				}
			});
		}
	}

	private void checkTextToSpeech() {
		// start check text to speech data
		Intent checkIntent = new Intent();
		checkIntent
				.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, REQUEST_TTS_CHECK);
	}

	/**
	 * Stores the car and then updateCarData puts it first in mCdoStore and uploads the whole list.
	 */
	public void addCarToList(CarElementDO cdo) {

		ReadStoreManager rsm = ReadStoreManager.getInstance(this);
		Gson gson = new Gson();
		gson.toJson(cdo);
		rsm.addCarData(cdo);

		updateCarData(cdo);

	}

	public Handler getQrCodeDetectHandler() {
		return null;
	}

	public void setBackEnable(boolean isEnable) {
		this.setActionBarHomeEnable(isEnable);
	}

	/**
	 * The visible fragment adjusts its layout first, then the sliding menu content is rebuilt for
	 * the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		BaseFragment fragment = (BaseFragment) getFragment();
		if (fragment != null) {
			fragment.changeScreenOrentation(newConfig);
		}
		setMenuContent();

	}

	/**
	 * Text size is 50 px scaled by the screen ratio; the action bar must already have a custom
	 * view containing tvSpeed.
	 */
	public void setActionBarSpeed(String strSpeed) {
		ActionBar mActionBar = getActionBar();
		TextView tvSpeed = (TextView) mActionBar.getCustomView().findViewById(
				R.id.tvSpeed);
		tvSpeed.setText(strSpeed);
		ViewAdjuster va = new ViewAdjuster();
		tvSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * va
				.getScreenScaleRatio());
	}

	public void setActionBarSpeedEnable(boolean bIsShow) {
		ActionBar mActionBar = getActionBar();
		TextView tvSpeed = (TextView) mActionBar.getCustomView().findViewById(
				R.id.tvSpeed);
		ViewAdjuster va = new ViewAdjuster();
		tvSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50 * va
				.getScreenScaleRatio());
		// INVISIBLE rather than GONE keeps the label's space in the action bar layout.
		if (bIsShow)
			tvSpeed.setVisibility(View.VISIBLE);
		else
			tvSpeed.setVisibility(View.INVISIBLE);
	}

}
