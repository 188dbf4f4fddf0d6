/*
 * Turns a car's tire settings into one checksummed binary command per tire for a four-wheel
 * layout, and builds a spoken alert sentence naming the faulty wheel. getCommand walks the car's
 * tire list in order and sends each tire through buildCommand. buildCommand picks the front or
 * rear pressure and temperature limits by location, scales and hex-encodes them with the tire
 * serial, fills CommandPattern and appends a CRC8 of the resulting bytes. getCommand then converts
 * that hex string to a byte array. buildVoiceCommand is independent of the command path and only
 * concatenates localized string resources.
 */
package com.zenmeno.tpms.utility;

import android.content.Context;

import com.zenmeno.tpms.app.GlobalParams;
import com.zenmeno.tpms.app.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class Wheel4CommandConvert 
{
	/**
	 * A literal 55 header, then location, tire id, max pressure, min pressure, max temperature and
	 * unit fields; each argument is a String and is inserted as-is.
	 */
	final public String CommandPattern = "55{0}{1}{2}{3}{4}{5}";
	public WebServiceDO.CarElementDO mCarElementDO = null;
	
	public Wheel4CommandConvert(WebServiceDO.CarElementDO CarElementDO)
	{
		mCarElementDO = CarElementDO;
	}
	
	/**
	 * Returns one byte array per tire, in TireList order; mCarElementDO and its TireList must be
	 * non-null.
	 */
	public List<byte[]> getCommand()
	{
		List<byte[]> lst_byteCommand = new ArrayList<byte[]>();
		for(WebServiceDO.TireElementDO tedo : mCarElementDO.TireList)
		{
			lst_byteCommand.add(new HexConvert().hexStringToByteArray(buildCommand(tedo)));
		}
		return lst_byteCommand;
	}
	
	private String buildCommand(WebServiceDO.TireElementDO TireElementDO)
	{
		int iPreausreMax = 0,iPreausreMin = 0;
		int iTempMax = 0;
		HexConvert hc = new HexConvert();
		String strLocationCommand = "";
		
		// The two front wheels share the front limits and the two rear wheels share the rear
		// limits, so only the location code tells them apart; a location outside 1 to 4 leaves
		// that code empty and every limit at 0.
		switch(TireElementDO.Location)
		{
			case 1: // Front Left
				strLocationCommand = "00";
				iPreausreMax = (int) mCarElementDO.FrontTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.FrontTireMinPressure;
				iTempMax = (int) mCarElementDO.FrontTemperature;
				break;
			case 2: // Front Right
				strLocationCommand = "20";
				iPreausreMax = (int) mCarElementDO.FrontTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.FrontTireMinPressure;
				iTempMax = (int) mCarElementDO.FrontTemperature;
				break;
			case 3: // Rear Left
				strLocationCommand = "60";
				iPreausreMax = (int) mCarElementDO.RearTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.RearTireMinPressure;
				iTempMax = (int) mCarElementDO.RearTemperature;
				break;
			case 4: // Rear Right
				strLocationCommand = "40";
				iPreausreMax = (int) mCarElementDO.RearTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.RearTireMinPressure;
				iTempMax = (int) mCarElementDO.RearTemperature;
				break;
		}
		
		String strTireId = hc.patchHexString(TireElementDO.SerialNumber,8);
		// Pressures are divided by 2.5 and truncated: a limit of 220 gives 88, hex 58.
		String strPreausreMax = hc.patchHexString(Integer.toHexString((int)(iPreausreMax / 2.5f)),4);
		String strPreausreMin = hc.patchHexString(Integer.toHexString((int)(iPreausreMin / 2.5f)),4);
		// Temperature is offset by 40 so values down to -40 stay non-negative: 25 becomes 65, hex
		// 41.
		String strTempMax = hc.patchHexString(Integer.toHexString(iTempMax + 40),2);
		
		int iUnit = 0;
		// Maps the car's unit setting to a single-bit flag; values outside 1 to 4 fall back to 1,
		// the same as setting 2.
		switch(mCarElementDO.TirePressureUnit)
		{
			case 1:
				iUnit = 2;
				break;
			case 2:
				iUnit = 1;
				break;
			case 3:
				iUnit = 4;
				break;
			case 4:
				iUnit = 8;
				break;
			default:
				iUnit = 1;
				break;
		}
		String strUnit = hc.patchHexString(Integer.toHexString(iUnit),2);
		
		String strCommandNonCrc = MessageFormat.format(CommandPattern, 
				strLocationCommand,
				strTireId,
				strPreausreMax,
				strPreausreMin,
				strTempMax,
				strUnit);
		
		CRC8 crc8 = new CRC8();
		// The checksum is computed over the header and all six fields, so it must come after
		// MessageFormat fills the body and is appended last.
		crc8.update(hc.hexStringToByteArray(strCommandNonCrc));
		String strCRC = hc.patchHexString(hc.longToHexString(crc8.getValue()),2);
		String strCommandByCrc = strCommandNonCrc + strCRC;
		return strCommandByCrc;
	}
	
	public String buildVoiceCommand(Context mContext, int iTireLocation,
			GlobalParams.WHEEL_ERROR_TYPE ErrorType) 
	{
		String strPattern = "";
		// An unmatched location adds no wheel name, so the sentence starts with the generic wheel
		// phrase.
		switch(iTireLocation)
		{
			case 1:// 左前
				strPattern += mContext.getString(R.string.wheel_4_left_front);
				break;
			case 2:// 右前
				strPattern += mContext.getString(R.string.wheel_4_right_front);
				break;
			case 3:// 左后
				strPattern += mContext.getString(R.string.wheel_4_left_rear);
				break;
			case 4:// 右后
				strPattern += mContext.getString(R.string.wheel_4_right_rear);
				break;
		}
		strPattern += mContext.getString(R.string.voice_pattern_wheel);
		
		// A null ErrorType makes this enum switch throw NullPointerException; a value with no case
		// still gets the wheel phrase and the error suffix.
		switch(ErrorType)
		{
			case BATTERY_ERROR:
				strPattern += mContext.getString(R.string.voice_pattern_battery);
				break;
			case PREASURE_ERROR:
				strPattern += mContext.getString(R.string.voice_pattern_preasure);
				break;
			case TEMPATURE_ERROR:
				strPattern += mContext.getString(R.string.voice_pattern_tempature);
				break;
			case DECOMPRESSION_ERROR:// 漏气
				strPattern += mContext.getString(R.string.voice_pattern_decompression);
				break;
		}
		strPattern += mContext.getString(R.string.voice_pattern_error);
		return strPattern;
	}
}
