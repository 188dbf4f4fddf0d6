/*
 * Checks tire sensor readings against the per-vehicle limits in a CarElementDO, either by
 * recoloring monitor-screen views or, during scanning, by speaking alerts through TextToSpeech and
 * posting a notification. checkScanStatus is the scan entry point: it finds the tire whose
 * SerialNumber equals the reading's Major, picks front or rear limits from the location and car
 * type, chains the pressure, temperature, leak and battery checks, and writes the combined result
 * back to both the tire and the reading. Each failing scan check calls speakConvert, which
 * resolves the tire location, builds a message chosen by CarType, speaks it and posts a
 * notification. The leak checks keep state between calls, in view tags or in the reading's
 * IsDecompressionError flag.
 */
package com.zenmeno.tpms.utility;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.tpms.app.GlobalParams;
import com.zenmeno.tpms.app.GlobalParams.WHEEL_ERROR_TYPE;
import com.zenmeno.tpms.app.R;
import com.zenmeno.tpms.data.ScanDataDO.ElementDO;
import com.zenmeno.tpms.utility.WebServiceDO.CarElementDO;
import com.zenmeno.tpms.utility.WebServiceDO.TireElementDO;

import java.text.MessageFormat;

public class CheckTireStatusUtility {

	/**
	 * Every notify call reuses this one ID, so a new alert replaces the notification already shown
	 * instead of adding another.
	 */
	private final static int NOTIFICATION_ID = 0;

	/**
	 * 檢查輪胎 "監控站" 狀態顯示UI
	 * 
	 * @param mCarDO
	 *            : 車輛品類資料
	 * @param isFront
	 *            : true=前輪，false=後輪
	 * @param data
	 *            : 胎的資料物件
	 * @param ivPressureStatus
	 *            : 壓力狀態圖示
	 * @param tvWheelPressure
	 *            : 壓力數值
	 */
	public boolean checkPreasureStatus(CarElementDO mCarDO, boolean isFront,
			ElementDO data, ImageView ivPressureStatus,
			TextView tvWheelPressure) {
		// Starts false, and only the in-range branch sets it true, so over-max and under-min both
		// return false; the range is inclusive, e.g. with min 200 and max 250, readings of 200 and
		// 250 are normal and 251 is an error.
		boolean bResult = false;

		// 前輪
		if (isFront == true) {
			// 判斷是否有超過最大胎壓
			if (data.Pressure > mCarDO.FrontTireMaxPressure) {
				// 狀態圖示變更
				ivPressureStatus
						.setImageResource(R.drawable.status_pressure_error);
				// 數值顏色變更
				tvWheelPressure.setTextColor(Color.RED);
			}
			// 判斷壓力是否 < 最小胎壓
			else if (data.Pressure < mCarDO.FrontTireMinPressure) {
				// 狀態圖示變更
				ivPressureStatus
						.setImageResource(R.drawable.status_pressure_error);
				// 數值顏色變更
				tvWheelPressure.setTextColor(Color.RED);
			}
			// 正常
			else {
				// 狀態圖示變更
				ivPressureStatus
						.setImageResource(R.drawable.status_pressure_normal);
				// 數值顏色變更
				tvWheelPressure.setTextColor(Color.WHITE);

				bResult = true;
			}
		}
		// 後輪
		else {
			// 判斷是否有超過最大胎壓
			if (data.Pressure > mCarDO.RearTireMaxPressure) {
				// 狀態圖示變更
				ivPressureStatus
						.setImageResource(R.drawable.status_pressure_error);
				// 數值顏色變更
				tvWheelPressure.setTextColor(Color.RED);
			}
			// 判斷壓力是否 < 最小胎壓
			else if (data.Pressure < mCarDO.RearTireMinPressure) {
				// 狀態圖示變更
				ivPressureStatus
						.setImageResource(R.drawable.status_pressure_error);
				// 數值顏色變更
				tvWheelPressure.setTextColor(Color.RED);
			}
			// 正常
			else {
				// 狀態圖示變更
				ivPressureStatus
						.setImageResource(R.drawable.status_pressure_normal);
				// 數值顏色變更
				tvWheelPressure.setTextColor(Color.WHITE);

				bResult = true;
			}
		}

		return bResult;
	}

	/**
	 * 檢查輪胎 "溫度" 狀態顯示UI
	 * 
	 * @param mCarDO
	 *            : 車輛品類資料
	 * @param isFront
	 *            : true=前輪，false=後輪
	 * @param data
	 *            : 胎的資料物件
	 * @param ivTempStatus
	 *            : 溫度狀態圖示
	 * @param tvWheelTemp
	 *            : 溫度數值
	 */
	public boolean checkTempStatus(CarElementDO mCarDO, boolean isFront,
			ElementDO data, ImageView ivTempStatus, TextView tvWheelTemp) {

		// The limit is inclusive: with FrontTemperature 75, a reading of exactly 75 already turns
		// the icon and text to the error state and returns false.
		boolean bResult = false;

		// 前輪
		if (isFront == true) {
			// 判斷溫度是否大於最大溫度
			if (data.Temperature >= mCarDO.FrontTemperature) {
				// 狀態圖示變更
				ivTempStatus.setImageResource(R.drawable.status_tempure_error);
				// 數值顏色變更
				tvWheelTemp.setTextColor(Color.RED);
			} else {
				// 狀態圖示變更
				ivTempStatus.setImageResource(R.drawable.status_tempure_normal);
				// 數值顏色變更
				tvWheelTemp.setTextColor(Color.WHITE);

				bResult = true;
			}
		}
		// 後輪
		else {
			// 判斷溫度是否大於最大溫度
			if (data.Temperature >= mCarDO.RearTemperature) {
				// 狀態圖示變更
				ivTempStatus.setImageResource(R.drawable.status_tempure_error);
				// 數值顏色變更
				tvWheelTemp.setTextColor(Color.RED);
			} else {
				// 狀態圖示變更
				ivTempStatus.setImageResource(R.drawable.status_tempure_normal);
				// 數值顏色變更
				tvWheelTemp.setTextColor(Color.WHITE);

				bResult = true;
			}
		}

		return bResult;

	}

	/**
	 * 檢查輪胎 "漏氣" 狀態顯示UI
	 * 
	 * @param tvWheelPressure
	 *            : 輪胎壓力數值 UI
	 * @param ivDecompressionStatus
	 *            : 輪胎漏氣狀態 UI
	 * @param data
	 *            : 胎的資料物件
	 * @return true=正常，false=漏氣
	 */
	public boolean checkDecompression(TextView tvWheelPressure,
			ImageView ivDecompressionStatus, ElementDO data) {

		// 取得變數紀錄的靜壓
		float fStaticPressure = (Float) tvWheelPressure.getTag();
		// 靜壓 - 動壓 = 較小值
		float fCompareValue = fStaticPressure - data.Pressure;

		boolean bResult;

		// The tag must already hold the static pressure as a Float (a null tag throws on
		// unboxing); a leak needs a drop of more than 30, e.g. static 240 and current 209 give 31
		// (leak), current 210 gives 30 (normal), and a rise gives a negative difference (normal).
		if (fCompareValue > 30) { // 漏氣

			// 漏氣狀態圖示變更
			ivDecompressionStatus
					.setImageResource(R.drawable.status_decompression_error);
			bResult = false;
		} else { // 正常
			// 漏氣狀態圖示變更
			ivDecompressionStatus
					.setImageResource(R.drawable.status_decompression_normal);
			bResult = true;
		}

		return bResult;
	}

	/**
	 * 檢查38輪胎 "漏氣" 狀態顯示UI
	 * 
	 * @param tvWheel
	 *            : 要檢查漏氣的輪子
	 * @param ivDecompressionStatus
	 *            : 漏氣狀態圖示
	 * @param data
	 *            : 胎的資料物件
	 * @return true=正常，false=漏氣或已不可比較
	 */
	public boolean check38Decompression(TextView tvWheel,
			ImageView ivDecompressionStatus, ElementDO data) {

		// 是否仍可比較漏氣
		boolean bIsBeforCorrect = (Boolean) tvWheel
				.getTag(R.id.WheelBooleanDecomprass);
		boolean bResult;

		// Uses two tags on the same view: a Boolean under WheelBooleanDecomprass and the starting
		// pressure under WheelBeforDecomprass, and both must be set before the first call; once a
		// leak is found the flag goes false, so every later call returns false without touching
		// the icon, leaving the error icon in place.
		if (bIsBeforCorrect) {
			float fStaticPressure = (Float) tvWheel
					.getTag(R.id.WheelBeforDecomprass);
			// 靜壓 - 動壓 = 較小值
			float fCompareValue = fStaticPressure - data.Pressure;

			if (fCompareValue > 30) { // 漏氣
				// 漏氣狀態圖示變更
				ivDecompressionStatus
						.setImageResource(R.drawable.status_decompression_error);
				// 標記不可在比較
				tvWheel.setTag(R.id.WheelBooleanDecomprass, false);
				bResult = false;
			} else { // 正常
				// 漏氣狀態圖示變更
				ivDecompressionStatus
						.setImageResource(R.drawable.status_decompression_normal);
				bResult = true;
			}
		} else {
			// False here means the comparison is no longer allowed, which callers cannot tell
			// apart from a fresh leak.
			bResult = false;
		}

		return bResult;
	}

	/**
	 * 取得匹配的位置碼
	 * 
	 * @param SensorId
	 *            : 配對的ID
	 * @return 位置碼，找不到時為 0
	 */
	public int getMatchWheelLocation(CarElementDO cedo, String SensorId) {
		// Compares exactly against the upper-cased id, so only serials stored in upper case can
		// match; the first match wins, and 0 is returned for an empty list or no match.
		int iLocation = 0;

		for (TireElementDO tedo : cedo.TireList) {
			if (tedo.SerialNumber.equals(SensorId.toUpperCase())) {
				iLocation = tedo.Location;
				break;
			}
		}

		return iLocation;
	}

	public boolean checkSensorIsIncloude(CarElementDO cedo, String strMajor) {

		// Same upper-cased exact match as getMatchWheelLocation, returning true on the first hit.
		boolean bResult = false;

		for (TireElementDO tedo : cedo.TireList) {
			if (tedo.SerialNumber.equals(strMajor.toUpperCase())) {
				bResult = true;
				break;
			}
		}

		return bResult;
	}

	public boolean checkScanStatus(Context context, TextToSpeech Tts,
			CarElementDO cedo, ElementDO data, String strBeforePress,
			boolean bIsLowBattery) {
		// Starts true and is ANDed with each check; because && short-circuits, once a check fails
		// the later pressure or temperature checks are not called at all, so e.g. an over-pressure
		// tire gets no temperature alert on this pass.
		boolean isNormal = true;

		// With no car data every reading counts as normal and nothing is written back.
		if (cedo == null) {
			return true;
		}

		for (TireElementDO tedo : cedo.TireList) {
			// Matches Major against SerialNumber case-sensitively, unlike findTireLocation, which
			// ignores case.
			if (tedo.SerialNumber.equals(data.Major)) {
				// For car types 3.2 and 2 only location 1 counts as front; for every other type,
				// locations up to 2 do.
				if (cedo.CarType == 3.2 || cedo.CarType == 2) {
					// 前輪
					if (tedo.Location <= 1) {
						// 壓力狀態
						isNormal = (isNormal && checkScanPreasureStatus(context,
								Tts, true, cedo, data)) == true ? true : false;
						// 溫度狀態
						isNormal = (isNormal && checkScanTempStatus(context,
								Tts, true, cedo, data)) == true ? true : false;
					} else {
						// Rear limits apply to locations above 1 for car types 3.2 and 2.
						isNormal = (isNormal && checkScanPreasureStatus(context,
								Tts, false, cedo, data)) == true ? true : false;
						// 溫度狀態
						isNormal = (isNormal && checkScanTempStatus(context,
								Tts, false, cedo, data)) == true ? true : false;
					}
				} else {
					// 前輪
					if (tedo.Location <= 2) {
						// 壓力狀態
						isNormal = (isNormal && checkScanPreasureStatus(context,
								Tts, true, cedo, data)) == true ? true : false;
						// 溫度狀態
						isNormal = (isNormal && checkScanTempStatus(context,
								Tts, true, cedo, data)) == true ? true : false;
					} else {
						// For the other types rear limits start at location 3, e.g. location 3 on
						// a four-wheel car.
						isNormal = (isNormal && checkScanPreasureStatus(context,
								Tts, false, cedo, data)) == true ? true : false;
						// 溫度狀態
						isNormal = (isNormal && checkScanTempStatus(context,
								Tts, false, cedo, data)) == true ? true : false;
					}
				}

				// 比較測量前的壓力判斷是否漏氣
				if (strBeforePress != null && !strBeforePress.equals("")) {
					// Non-numeric text throws NumberFormatException here.
					float fPress = Float.parseFloat(strBeforePress);
					// Called before the AND, so the leak check and its delayed alert run even when
					// an earlier check already failed.
					boolean bIsDecompression = checkScanDecompression(context,
							Tts, fPress, cedo, data);
					isNormal = (isNormal && bIsDecompression) == true ? true
							: false;
				}

				// 電池狀態
				isNormal = (isNormal && !bIsLowBattery) == true ? true : false;
				// 語音提示
				if (bIsLowBattery) {
					// The battery alert is spoken whether or not the other checks failed.
					speakConvert(context, Tts, cedo, data,
							GlobalParams.WHEEL_ERROR_TYPE.BATTERY_ERROR);
				}

				// The tire stores "normal" and the reading stores the inverse as "error", so both
				// always disagree in sign.
				tedo.IsStatusNormal = isNormal;
				data.IsStatusError = !isNormal;
			}

		}

		// Also returns true when no tire in the list matches the reading.
		return isNormal;
	}

	/**
	 * 掃描時的胎壓檢查及語音提示
	 * 
	 * @param context
	 * @param Tts
	 * @param isFront
	 * @param mCarDO
	 * @param data
	 * @return true=正常
	 */
	public boolean checkScanPreasureStatus(Context context, TextToSpeech Tts,
			boolean isFront, CarElementDO mCarDO, ElementDO data) {

		// Starts true; over-max and under-min are separate ifs that both report PREASURE_ERROR, so
		// the spoken type does not say which side was crossed.
		boolean bResult = true;

		if (isFront == true) {
			// 判斷是否有超過最大胎壓
			if (data.Pressure > mCarDO.FrontTireMaxPressure) {
				// 語音提示
				speakConvert(context, Tts, mCarDO, data,
						GlobalParams.WHEEL_ERROR_TYPE.PREASURE_ERROR);
				bResult = false;
			}
			// 判斷壓力是否 < 最小胎壓
			if (data.Pressure < mCarDO.FrontTireMinPressure) {
				// 語音提示
				speakConvert(context, Tts, mCarDO, data,
						GlobalParams.WHEEL_ERROR_TYPE.PREASURE_ERROR);
				bResult = false;
			}
		} else {
			// 判斷是否有超過最大胎壓
			if (data.Pressure > mCarDO.RearTireMaxPressure) {
				// 語音提示
				speakConvert(context, Tts, mCarDO, data,
						GlobalParams.WHEEL_ERROR_TYPE.PREASURE_ERROR);
				bResult = false;
			}
			// 判斷壓力是否 < 最小胎壓
			if (data.Pressure < mCarDO.RearTireMinPressure) {
				// 語音提示
				speakConvert(context, Tts, mCarDO, data,
						GlobalParams.WHEEL_ERROR_TYPE.PREASURE_ERROR);
				bResult = false;
			}
		}

		return bResult;
	}

	/**
	 * 掃描時的檢查溫度是否正常及語音提示
	 * 
	 * @param context
	 * @param Tts
	 * @param isFront
	 * @param mCarDO
	 * @param data
	 */
	public boolean checkScanTempStatus(Context context, TextToSpeech Tts,
			boolean isFront, CarElementDO mCarDO, ElementDO data) {

		// Same inclusive limit as checkTempStatus: equal to the limit already speaks
		// TEMPATURE_ERROR and returns false.
		boolean bResult = true;

		// 前輪
		if (isFront == true) {
			// 判斷溫度是否大於最大溫度
			if (data.Temperature >= mCarDO.FrontTemperature) {
				// 語音提示
				speakConvert(context, Tts, mCarDO, data,
						GlobalParams.WHEEL_ERROR_TYPE.TEMPATURE_ERROR);
				bResult = false;
			}
		}
		// 後輪
		else {
			// 判斷溫度是否大於最大溫度
			if (data.Temperature >= mCarDO.RearTemperature) {
				// 語音提示
				speakConvert(context, Tts, mCarDO, data,
						GlobalParams.WHEEL_ERROR_TYPE.TEMPATURE_ERROR);
				bResult = false;
			}
		}

		return bResult;
	}

	/**
	 * 掃描時的檢查是否漏氣
	 * 
	 * @param context
	 * @param Tts
	 * @param fBeforPreasure
	 * @param mCarDO
	 * @param data
	 */
	public boolean checkScanDecompression(final Context context, final TextToSpeech Tts,
			float fBeforPreasure, final CarElementDO mCarDO, final ElementDO data) {

		boolean bResult = true;

		// 輪胎的壓力差距
		float fDiff = fBeforPreasure - data.Pressure;

		// Once the reading is flagged it returns false at once with no new alert, so each reading
		// object announces its leak at most once.
		if (data.IsDecompressionError) {
			bResult = false;
		} else {
			// 判斷是否有漏氣，初始胎壓與當胎壓比較氣體壓力是否有超出設定值也就是30
			if (fDiff <= 30) {
				// 代表無漏氣
				bResult = true;
			} else {
				// 設定漏氣的flag
				data.IsDecompressionError = true;

				// new Handler() binds to the calling thread's Looper, so this method must run on a
				// thread that has one, such as the main thread.
				Handler handler = new Handler();
				// 延遲三秒
				handler.postDelayed(new Runnable() {
					// Runs 3000 ms later; since speak skips while TTS is busy, this alert is only
					// heard if nothing is being spoken at that moment.
					public void run() {
						// 語音提示
						speakConvert(context, Tts, mCarDO, data,
								GlobalParams.WHEEL_ERROR_TYPE.DECOMPRESSION_ERROR);
					}
				}, 3000);

				bResult = false;
			}
		}

		return bResult;
	}

	/**
	 * 取得胎的位置碼
	 * 
	 * @param mCarDO
	 * @param data
	 * @return 位置碼，找不到時為 0
	 */
	private int findTireLocation(CarElementDO mCarDO, ElementDO data) {

		// Matches ignoring case and returns 0 when no tire matches; that 0 is then passed on into
		// the spoken messages.
		int iLocation = 0;

		for (TireElementDO tedo : mCarDO.TireList) {
			if (tedo.SerialNumber.equalsIgnoreCase(data.Major)) {
				iLocation = tedo.Location;
				break;
			}
		}

		return iLocation;
	}

	/**
	 * 語音轉換及提示
	 * 
	 * @param context
	 * @param Tts
	 * @param cedo
	 * @param data
	 * @param ERROR_TYPE
	 */
	private void speakConvert(Context context, TextToSpeech Tts,
			CarElementDO cedo, ElementDO data, WHEEL_ERROR_TYPE ERROR_TYPE) {

		int iTireLocation = findTireLocation(cedo, data);
		String strErrorMessage = null;

		// The all-correct message is spoken, but strErrorMessage stays null, so no notification
		// follows.
		if (ERROR_TYPE == WHEEL_ERROR_TYPE.ALL_TIRE_CORRECT) {

			// 說所有的胎都是正常的
			speak(Tts, cedo, context.getString(R.string.all_tire_correct));

		} else {
			// 四輪
			if (cedo.CarType == 4.0) {

				Wheel4CommandConvert wcc = new Wheel4CommandConvert(cedo);

				strErrorMessage = wcc.buildVoiceCommand(context,
						iTireLocation, ERROR_TYPE);

				// 語音提示訊息
				speak(Tts, cedo, strErrorMessage);
			}
			// 二輪
			else if (cedo.CarType == 2.0) {

				Wheel2CommandConvert wcc = new Wheel2CommandConvert(cedo);

				strErrorMessage = wcc.buildVoiceCommand(context,
						iTireLocation, ERROR_TYPE);

				// 語音提示訊息
				speak(Tts, cedo, strErrorMessage);

			}
			// 3輪(順時鐘)
			else if (cedo.CarType == 3.1) {

				Wheel3_1CommandConvert wcc = new Wheel3_1CommandConvert(cedo);

				strErrorMessage = wcc.buildVoiceCommand(context,
						iTireLocation, ERROR_TYPE);

				// 語音提示訊息
				speak(Tts, cedo, strErrorMessage);
			}
			// 3輪 (逆時鐘)
			else if (cedo.CarType == 3.2) {

				Wheel3_2CommandConvert wcc = new Wheel3_2CommandConvert(cedo);

				strErrorMessage = wcc.buildVoiceCommand(context,
						iTireLocation, ERROR_TYPE);

				// 語音提示訊息
				speak(Tts, cedo, strErrorMessage);
			}
			// 6輪 (順時鐘)
			else if (cedo.CarType == 6.1) {

				Wheel6_1CommandConvert wcc = new Wheel6_1CommandConvert(cedo);

				strErrorMessage = wcc.buildVoiceCommand(context,
						iTireLocation, ERROR_TYPE);

				// 語音提示訊息
				speak(Tts, cedo, strErrorMessage);
			}
			// 6輪 (逆時鐘)
			else if (cedo.CarType == 6.2) {

				Wheel6_2CommandConvert wcc = new Wheel6_2CommandConvert(cedo);

				strErrorMessage = wcc.buildVoiceCommand(context,
						iTireLocation, ERROR_TYPE);

				// 語音提示訊息
				speak(Tts, cedo, strErrorMessage);
			}
			// 賓士
			else if (cedo.CarType == 38.0) {
				Wheel38CommandConvert wcc = new Wheel38CommandConvert(cedo);

				strErrorMessage = wcc.buildVoiceCommand(context,
						iTireLocation, ERROR_TYPE);

				// 語音提示訊息
				speak(Tts, cedo, strErrorMessage);
			} else {// 其他車型
				// 區分是何種錯誤，顯示對應的錯誤訊息
				switch (ERROR_TYPE) {
				// The tire location is the only format argument given to the string resource.
				case BATTERY_ERROR:
					// 電池電量低語音提示
					strErrorMessage = MessageFormat.format(
							context.getString(R.string.battery_lower),
							iTireLocation);

					// 語音提示訊息
					speak(Tts, cedo, strErrorMessage);
					break;
				case PREASURE_ERROR:
					// 超過最大胎壓
					strErrorMessage = MessageFormat.format(
							context.getString(R.string.preasure_over_max),
							iTireLocation);

					// 語音提示訊息
					speak(Tts, cedo, strErrorMessage);

					break;
				case TEMPATURE_ERROR:
					// 超過最大溫度
					strErrorMessage = MessageFormat.format(
							context.getString(R.string.tempure_over_max),
							iTireLocation);

					// 語音提示訊息
					speak(Tts, cedo, strErrorMessage);

					break;
				case DECOMPRESSION_ERROR:
					// 漏氣
					strErrorMessage = MessageFormat.format(
							context.getString(R.string.decompression_error),
							iTireLocation);

					// 語音提示訊息
					speak(Tts, cedo, strErrorMessage);
					break;

				// Any other error type leaves the message null, so nothing is spoken or notified.
				default:
					break;
				}
			}

			// Posted even when AlertStatus is off, because only speak checks that flag.
			if (strErrorMessage != null) {
				// 執行Notification
				runNotification(context, strErrorMessage);
			}

		}

	}

	/**
	 * Notification訊息
	 * 
	 * @param context
	 * @param strMessage
	 */
	private void runNotification(Context context, String strMessage) {

		// The notification reads the monitored car from ReadStoreManager, not the car passed to
		// speakConvert, so its ringtone comes from that stored car.
		ReadStoreManager rsm = ReadStoreManager.getInstance(context);
		CarElementDO cedo = rsm.getMonitorCarData();
		rsm.getVoice(cedo.CarId);
		Uri uri = null;

		// With a Ring value it is parsed as the notification sound; otherwise no sound is set and
		// only vibration applies.
		if (cedo.Ring != null && !cedo.Ring.equals("")) {
			uri = Uri.parse(cedo.Ring);

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(strMessage)
					.setContentText(context.getString(R.string.app_name))
					.setSound(uri)
					.setVibrate(
							new long[] { 300, 300, 300, 300, 300 });

			// Android reads the pattern as a 300 ms wait, then alternating 300 ms vibrate and 300
			// ms pause.
			notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		} else {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(strMessage)
					.setContentText(context.getString(R.string.app_name))
					.setVibrate(
							new long[] { 300, 300, 300, 300, 300 });

			notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}

	}

	/**
	 * 語音提示 (註* 本語音提示會檢查AlertStatus這個Flag) true=要語音提示，false=不需要語音提示
	 * 
	 * @param Tts
	 * @param cedo
	 * @param strWord
	 */
	@SuppressWarnings("deprecation")
	private void speak(TextToSpeech Tts, CarElementDO cedo, String strWord) {
		// 檢查使用者是否需要語音提示功能
		if (cedo.AlertStatus) {
			// 檢查Tts有沒有運作
			if (Tts.isSpeaking() == false) {
				// Speech is only started while TTS is idle, so an alert arriving during other
				// speech is dropped rather than queued; QUEUE_FLUSH then discards anything still
				// pending.
				Tts.speak(strWord, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
	}

}
