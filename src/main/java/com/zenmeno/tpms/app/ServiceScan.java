/*
 * Runs as a sticky Android service that listens for tire-sensor beacons in three monitored regions
 * and decodes each sighting's major and minor values into a sensor ID, temperature, pressure and
 * low-battery flag. The region's unique ID picks which of three temperature and pressure encodings
 * applies. Each decoded reading is checked against the monitored car's data, sent as a broadcast
 * on one reused Intent, and, for sensors the car includes, stored and appended to a CSV log. Two
 * per-sensor maps carry the last temperature and last pressure between sightings, so a low-battery
 * frame can reuse the previous temperature.
 */
package com.zenmeno.tpms.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
import android.util.Log;

import com.zenmeno.tpms.data.ScanDataDO;
import com.zenmeno.tpms.utility.CheckTireStatusUtility;
import com.zenmeno.tpms.utility.ReadStoreManager;
import com.zenmeno.tpms.utility.WebServiceDO;
import com.radiusnetworks.ibeacon.IBeaconConsumer;
import com.radiusnetworks.ibeacon.IBeaconManager;
import com.radiusnetworks.ibeacon.MonitorNotifier;
import com.radiusnetworks.ibeacon.Region;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ServiceScan extends Service implements IBeaconConsumer {
	/**
	 * Created at construction, but only bound in onCreate; monitoring starts once the bind
	 * completes and onIBeaconServiceConnect runs.
	 */
	private IBeaconManager iBeaconManager = IBeaconManager.getInstanceForApplication(this);
	private static final String TAG="TPMS"; 
	private Intent intent;
	private TextToSpeech mTts;
	private Vibrator vVibrator;
	/**
	 * Used as region unique IDs, and showTempPressLog compares against them to choose the decoding
	 * formula.
	 */
	public static final String WHEEL_TYPE1="9e0271ef-281c-4089-baf1-491e22f52cfd";
	public static final String WHEEL_TYPE2="a26f546b-30fb-4210-ab97-870c5b116213";
	public static final String WHEEL_TYPE3="fa8864a2-dae3-4d87-b85c-4df95b1c115d";
	private static final String WHEEL_TYPE="WHEEL_TYPE";
	
	public ServiceScan() {
		super();
	}
	
	/**
	 * Pressure is keyed by the full ID (top-bit prefix plus padded hex major), but temperature
	 * below is keyed by the unpadded hex major alone, so the two maps use different keys for the
	 * same sensor.
	 */
	private HashMap<String, String> hmDeCompressionTemp = new HashMap<String, String>();//Last pressure of each sensor
	private HashMap<String, String> hmTemptureTemp = new HashMap<String, String>();//Last temperature of each sensor

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, keeping
		// scanning alive.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		iBeaconManager.bind(this);
		ReadStoreManager rsm=ReadStoreManager.getInstance(this.getBaseContext());
		int iScanTimer=rsm.getScanTimer();
		// A stored timer of 0 leaves the library's default scan periods untouched.
		if(rsm.getScanTimer()!=0){
			iBeaconManager.setForegroundScanPeriod(iScanTimer);
			iBeaconManager.setBackgroundScanPeriod(iScanTimer);
			// A zero gap between background scans means background scanning never pauses.
			iBeaconManager.setBackgroundBetweenScanPeriod(0);
		}
		// This one Intent is reused for every reading; extras are overwritten on each call rather
		// than rebuilt.
		intent=new Intent(BROADCAST_ACTION);
		setTTS();
	}

	@Override
	public void onDestroy() {
		iBeaconManager.unBind(this);
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		if (vVibrator != null) {
			vVibrator.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onIBeaconServiceConnect() {
		iBeaconManager.setMonitorNotifier(new MonitorNotifier() {
			@Override
			public void didEnterRegion(Region region) {
				//Dont need
			}

			@Override
			public void didExitRegion(Region region) {
				//Dont need
			}

			// Every state determination for a region is treated as a fresh sensor reading and
			// decoded.
			@Override
			public void didDetermineStateForRegion(int state, Region region) {
				//記錄和抓出來秀出Log
				showTempPressLog(region.getUniqueId(), region.getMajor(), region.getMinor());
			}
		});

		// Each region's unique ID is a WHEEL_TYPE constant, which is how the decoder later tells
		// the three formats apart.
		try {
			iBeaconManager.startMonitoringBeaconsInRegion(new Region(WHEEL_TYPE1, "b54adc00-67f9-11d9-9669-0800200c9a66".toLowerCase(), 0, 0));
			iBeaconManager.startMonitoringBeaconsInRegion(new Region(WHEEL_TYPE2, "b54adc00-67f9-11d9-9669-0800200c9a67".toLowerCase(), 0, 0));
			iBeaconManager.startMonitoringBeaconsInRegion(new Region(WHEEL_TYPE3, "b54adc00-67f9-11d9-9669-0800200c9a6a".toLowerCase(), 0, 0));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Masking with a long keeps the 32 bits without sign extension, e.g. -1 becomes 4294967295.
	 */
	public static long getUnsignedInt(int x) {
		return x & 0x00000000ffffffffL;
	}

	public static final String ERROR="ERROR";
	
	/**
	 * Fields are date-time, ID, temperature, pressure and battery ("B" when low, otherwise "0").
	 */
	public static final String RECORD_PATTERN="{0},{1},{2},{3},{4}";
	
	//BroadCast
	public final static String BROADCAST_ACTION = "com.sysgration.broadcast";
	public final static String BROADCAST_DATA_TIME = BROADCAST_ACTION + ".data.time";
	public final static String BROADCAST_DATA_TIRE_TYPE=BROADCAST_ACTION+".data.trie.type";
	public final static String BROADCAST_DATA_RAW=BROADCAST_ACTION+".data.raw";
	public final static String BROADCAST_DATA_MAJOR=BROADCAST_ACTION+".data.marjor";
	public final static String BROADCAST_DATA_TEMPERATURE=BROADCAST_ACTION+".data.temperature";
	public final static String BROADCAST_DATA_PRESSURE=BROADCAST_ACTION+".data.preasure";
	public final static String BROADCAST_DATA_STATUS_ERROR=BROADCAST_ACTION+".data.status.error";
	public final static String BROADCAST_DATA_BATTERY=BROADCAST_ACTION+".data.battery";

	private void showTempPressLog(String iWheelType, int Major, int Minor) {	
		// ByteBuffer is big-endian, so mintor[2] holds bits 8 to 15 of Minor and mintor[3] bits 0
		// to 7.
		byte[] mintor = ByteBuffer.allocate(4).putInt(Minor).array();
		String strDateTime=DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();		
		// Example: Major 0x1A3 gives "1a3", padded to "01a3"; if the top bit of mintor[2] is set,
		// strId is "101a3", broadcast as "101A3".
		String strMajorOriginalId=Integer.toHexString(Major);
		//Id: top bit of minor byte 2 + Major in hex padded to 4 digits
		String strId=byteToBit(mintor[2])+
				"0000".substring(0, 4-strMajorOriginalId.length())+
				strMajorOriginalId;
		
		//顯示用中繼
		String strTemp="0";
		// Stays "0" unless the battery-low code is decoded, so the record shows "B" or "0".
		String strBattery="0";
		String strPress="0";
		boolean IsLowBattery=false;
				
		if(iWheelType.equals(WHEEL_TYPE1)){
			////抓出溫度 
			int iTemp=mintor[2]&0xFF+0;
			// The top bit belongs to the ID, so only the low 7 bits (0 to 127) are temperature;
			// e.g. 0xC1 becomes 65, giving 25 degrees.
			if(iTemp>=128){
				iTemp=iTemp-128;
			}
			
			// A raw value of 126 is a reserved reading stored as "86".
			if(iTemp-40==86)
			{
				strTemp=hmTemptureTemp.get(strMajorOriginalId);
				strTemp="86";
				hmTemptureTemp.put(strMajorOriginalId, strTemp);
			}
			else if(iTemp-40==87)//Battery Low Flag.
			{
				// Raw 127 signals low battery instead of a temperature, so the last stored
				// temperature for this sensor is reused, or "0" if none was seen.
				strTemp=hmTemptureTemp.get(strMajorOriginalId);
				if(strTemp==null){
					strTemp="0";
				}
				strBattery="B";
				IsLowBattery=true;
			}
			else if(iTemp-40>87)
			{
				strTemp="85";
				hmTemptureTemp.put(strMajorOriginalId, strTemp);
			}
			else
			{
				strTemp=String.valueOf(iTemp-40);
				hmTemptureTemp.put(strMajorOriginalId, strTemp);
			}

			////抓出壓力
			int iPress=mintor[3]&0xFF+0;
			// Pressure is the low byte times 2.5, e.g. 0x50 = 80 gives "200.0".
			strPress=String.valueOf(iPress*2.5);
			intent.putExtra(BROADCAST_DATA_TIRE_TYPE, 1);
		}
		else if(iWheelType.equals(WHEEL_TYPE2)){	
			//抓出溫度 
			int iBigTemp=byteToBitForTrunkTemp2(mintor[2])*2-40;
			//抓出壓力
			double dBigPreasure=byteToBitForTrunkPreasure(byteToBitForTunkPreasurePre(mintor[2]), mintor[3])*2.5;
			
			// Temperature here is the low 6 bits of byte 2 times 2, minus 40; e.g. raw 20 gives 0,
			// and raw 63 gives 86, the battery-low code.
			if(iBigTemp==84)
			{
				strTemp="84";
				hmTemptureTemp.put(strMajorOriginalId, strTemp);
			}
			else if(iBigTemp==86)//Battery Low Flag.
			{
				// As in type 1, a battery-low frame keeps the previous temperature for this
				// sensor, or "0".
				strTemp=hmTemptureTemp.get(strMajorOriginalId);
				if(strTemp==null){
					strTemp="0";
				}
				strBattery="B";
				IsLowBattery=true;
			}
			else if(iBigTemp>82)
			{
				strTemp="82";
				hmTemptureTemp.put(strMajorOriginalId, strTemp);
			}
			else
			{
				strTemp=String.valueOf(iBigTemp);
				hmTemptureTemp.put(strMajorOriginalId, String.valueOf(iBigTemp));
			}
			
			// Pressure is 9 bits: bit 6 of byte 2 becomes bit 8 above byte 3; e.g. bit set and
			// byte 3 = 16 gives 272 × 2.5 = "680.0".
			strPress=String.valueOf(dBigPreasure);
			intent.putExtra(BROADCAST_DATA_TIRE_TYPE, 2);
		}
		else if(iWheelType.equals(WHEEL_TYPE3)){	
			//抓出溫度 
			int iBigTemp=byteToBitForTrunkTemp2(mintor[2])*3-40;
			//抓出壓力
			
			double dBigPreasure=byteToBitForTrunkPreasure(byteToBitForTunkPreasurePre(mintor[2]), mintor[3])*2.5;
			
			Log.d(TAG, TAG+String.valueOf(iBigTemp)+";"+String.valueOf(dBigPreasure));
			
			// Same bit layout as type 2, but the temperature step is 3: raw 62 gives 146, and raw
			// 63 gives 149, the battery-low code.
			if(iBigTemp==146)
			{
				strTemp="146";
				hmTemptureTemp.put(strMajorOriginalId, strTemp);
			}
			else if(iBigTemp==149)//Battery Low Flag.
			{
				strTemp=hmTemptureTemp.get(strMajorOriginalId);
				if(strTemp==null){
					strTemp="0";
				}
				strBattery="B";
				IsLowBattery=true;
			}
			else if(iBigTemp>143)
			{
				strTemp="143";
				hmTemptureTemp.put(strMajorOriginalId, strTemp);
			}
			else
			{
				strTemp=String.valueOf(iBigTemp);
				hmTemptureTemp.put(strMajorOriginalId, String.valueOf(iBigTemp));
			}
			strPress=String.valueOf(dBigPreasure);
			intent.putExtra(BROADCAST_DATA_TIRE_TYPE, 3);
		}

		//Send Current Data
		intent.putExtra(BROADCAST_DATA_MAJOR, strId.toUpperCase());
		// The ID extra was upper-cased just above, while the map keys and the CSV record use the
		// lower-case strId.
		intent.putExtra(BROADCAST_DATA_TEMPERATURE, strTemp);
		intent.putExtra(BROADCAST_DATA_PRESSURE, strPress);
		intent.putExtra(BROADCAST_DATA_TIME, Calendar.getInstance().getTimeInMillis());
		intent.putExtra(BROADCAST_DATA_BATTERY, IsLowBattery);
		
		/*** Build data early, insure tire status ***/
		ReadStoreManager rsm=ReadStoreManager.getInstance(this);
		// May be null when no car is being monitored; the null value is still passed to the status
		// check.
		WebServiceDO.CarElementDO cedo=rsm.getMonitorCarData();
		ScanDataDO.ElementDO edo=buildElementDO(strId.toUpperCase(),strTemp, strPress, IsLowBattery);
		
		CheckTireStatusUtility ctsuChecker=new CheckTireStatusUtility();
		// Passes the pressure recorded for this ID on the previous sighting (null on the first
		// one), so the put below must stay after this call.
		if(!ctsuChecker.checkScanStatus(this, mTts, cedo, edo, hmDeCompressionTemp.get(strId), IsLowBattery)){
			//true:Error,false:Normal;
			intent.putExtra(BROADCAST_DATA_STATUS_ERROR, true);
		}else{
			intent.putExtra(BROADCAST_DATA_STATUS_ERROR, false);
		}
		hmDeCompressionTemp.put(strId, strPress);
		
		//Send Current Data
		String strResultMsg=MessageFormat.format(RECORD_PATTERN,
				strDateTime,
				strId,
				strTemp,strPress,strBattery);
		// Same five-field line that wirteToFile appends, sent so listeners can show the raw
		// record.
		intent.putExtra(BROADCAST_DATA_RAW, strResultMsg);
		sendBroadcast(intent);
		
		/*** Write Current Data into stroage ***/
		//檢查手上編號MAJOR值是否有處理，若無，捨棄
		if(cedo!=null && ctsuChecker.checkSensorIsIncloude(cedo, strId)){
			// Only sensors belonging to the monitored car are persisted and logged; other beacons
			// are broadcast and then dropped.
			rsm.setScanData(edo);
			wirteToFile(strDateTime, strId, strTemp,strPress,strBattery);
		}
	}
	
	/**
	 * build scan element data
	 * @param strMajor
	 * @param strTemperature
	 * @param strPressure
	 * @param IsLowBattery
	 */
	private ScanDataDO.ElementDO buildElementDO(String strMajor,String strTemperature,String strPressure,boolean IsLowBattery){
		// ElementDO is an inner class, so a throwaway outer ScanDataDO instance is needed to
		// create it.
		ScanDataDO.ElementDO doData=new ScanDataDO().new ElementDO();
		doData.Major=strMajor;
		// The temperature and pressure strings are always numeric text built above, e.g. "25" and
		// "200.0", so parsing succeeds.
		doData.Temperature=Float.parseFloat(strTemperature);
		doData.Pressure=Float.parseFloat(strPressure);
		doData.IsLowBattery=IsLowBattery;
		doData.TimeInMillion=Calendar.getInstance().getTimeInMillis();
		
		/*** Load Previous Data ***/
		ReadStoreManager rsm=ReadStoreManager.getInstance(getApplicationContext());
		ScanDataDO.ElementDO edoPreData=rsm.getScanData(strMajor);
		// The decompression error flag is carried over from the stored reading for this sensor,
		// since this method only builds fresh measurements.
		if(edoPreData!=null){
			doData.IsDecompressionError=edoPreData.IsDecompressionError;
		}
		return doData;
	}
	
	private void wirteToFile(String strDateTime,String strId,
			String strTemp,String strPress,String strBattery) {

		FileWriter fwLog = null;
		FileReader frRowFormatLog = null;
		try 
		{
			// Try to read the Log file first
			// If failed, create one with row format
			try {
				// This reader is only opened to test whether the log exists. If it is missing, the
				// branch below writes the header row, then the reading.
				frRowFormatLog = new FileReader("/data/data/"
						+ this.getPackageName() + "/Log.csv");
				fwLog = new FileWriter("/data/data/" + this.getPackageName()
						+ "/Log.csv", true);
	
				String strTempStore = MessageFormat.format(RECORD_PATTERN,
						strDateTime, strId, strTemp,strPress,strBattery);
				fwLog.write(strTempStore
						+ System.getProperty("line.separator"));
			} catch (FileNotFoundException e) {
				// Open row format file
				try {
					// Log.csv did not exist, so the header row is written before the first
					// reading.
					FileWriter fwRowFormatLog = new FileWriter("/data/data/" + this.getPackageName()
							+ "/Log.csv", true);
	
					String strTempStore = MessageFormat.format(RECORD_PATTERN,
		 				 			"Date Time",
		 				 			"Id",
		 				 			"Tempature",
		 				 			"Pressure",
		 				 			"Battery");
					fwRowFormatLog.write(strTempStore
							+ System.getProperty("line.separator"));
					fwRowFormatLog.write(MessageFormat.format(RECORD_PATTERN, strDateTime, strId,
							strTemp, strPress, strBattery) + System.getProperty("line.separator"));
					fwRowFormatLog.close();
				}
				catch (Exception e2) {
					e2.printStackTrace();
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		finally 
		{
			try {
				// Closes whichever handles were opened; on the missing-file path both stay null.
				if (frRowFormatLog != null) frRowFormatLog.close();
				if (fwLog != null) fwLog.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	
	public void trunVibratorOn() {
		PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock turns the screen on so the alert is noticed.
		PowerManager.WakeLock wakeLock = pManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "MyLock");
		// The 30-second timeout releases the lock automatically, since it is never released
		// explicitly.
		wakeLock.acquire(30000);
		vVibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		vVibrator.vibrate(500);
		// Forces the music stream, which the spoken alerts use by default, to full volume.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				AudioManager.FLAG_ALLOW_RINGER_MODES);
	}
	
	/**
	 * Tests bit 6 only; e.g. 0x40 or 0xC5 returns true, and 0x85 returns false.
	 */
	public static boolean byteToBitForTunkPreasurePre(byte b) {

		return (b & 0xFF & Integer.parseInt("01000000", 2)) > 0 ? true : false;
	}

	/**
	 * Keeps the low 6 bits by zero-padding to 8 binary digits and dropping the first two; e.g.
	 * 0xC5 is "11000101", giving "000101" = 5.
	 */
	public static int byteToBitForTrunkTemp2(byte b) {
		String strByte2 = String.format("%8s", Integer.toBinaryString(b & 0xFF))
				.replace(' ', '0');
		return Integer.parseInt("00" + strByte2.substring(2), 2);
	}

	/**
	 * Sets bit 8 when the flag is true; e.g. true with 0x10 gives 272, false gives 16.
	 */
	public static int byteToBitForTrunkPreasure(boolean preAsurePre, byte b) {

		return preAsurePre ? ((b & 0xFF) | Integer.parseInt("100000000", 2))
				: b & 0xFF;
	}
	
	/**
	 * Returns "0" or "1" for the top bit; the mask clears the sign extension that the shift brings
	 * in.
	 */
	public static String byteToBit(byte b) {
		
		return "" + (byte) ((b >> 7) & 0x1);
	}

	/**
	 * Until onInit runs, mTts exists but cannot speak, so alerts raised right after onCreate may
	 * be silent.
	 */
	private void setTTS(){
		// Initialize text-to-speech. This is an asynchronous operation.
		// The OnInitListener (second argument) is called after initialization
		mTts = new TextToSpeech(this,new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					int result = mTts.setLanguage(Locale.getDefault());
					// For any Chinese locale the engine is switched to the Taiwan variant, and
					// that result replaces the default-locale result in the check below.
					if (Locale.getDefault().getLanguage().equals("zh")) {
						result = mTts.setLanguage(Locale.TAIWAN);
					}

					if (result == TextToSpeech.LANG_MISSING_DATA
							|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
						//check has not support Language; 
						Log.e("error", "This Language is not supported");
					} else {
						//The TTS engine has been successfully initialized.
						Log.e("success", "TPMS is running");
					}
				} else {
					//initialization of the TTS engine failed.
					Log.e("error", "Initilization Failed!");
				}

			}
		});
	}
	
}
