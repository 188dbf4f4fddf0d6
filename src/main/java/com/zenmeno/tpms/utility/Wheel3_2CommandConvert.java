/*
 * Turns a car's tire settings into one checksummed binary command per tire for a layout with one
 * front wheel and two rear wheels, and builds a spoken alert sentence for a wheel fault.
 * getCommand walks the car's tire list and passes each tire to buildCommand. buildCommand picks
 * front or rear limits by location, encodes them as hex fields, fills CommandPattern and appends a
 * CRC8 of those bytes. getCommand then turns the returned hex text into bytes. buildVoiceCommand
 * stands apart and joins localized string resources for the wheel, the error kind and a closing
 * phrase.
 */
package com.zenmeno.tpms.utility;

import android.content.Context;

import com.zenmeno.tpms.app.GlobalParams;
import com.zenmeno.tpms.app.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class Wheel3_2CommandConvert
{
	/**
	 * A literal 55 header, then location, tire id, max pressure, min pressure, max temperature and
	 * unit fields; MessageFormat inserts the String arguments unchanged.
	 */
	final public String CommandPattern = "55{0}{1}{2}{3}{4}{5}";
	public WebServiceDO.CarElementDO mCarElementDO = null;
	
	public Wheel3_2CommandConvert(WebServiceDO.CarElementDO CarElementDO)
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
		
		// A location outside 1 to 3 leaves the location field empty and every limit at 0.
		switch(TireElementDO.Location)
		{
			case 1: // Front
				strLocationCommand = "10";
				iPreausreMax = (int) mCarElementDO.FrontTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.FrontTireMinPressure;
				iTempMax = (int) mCarElementDO.FrontTemperature;
				break;
			case 2: // Rear Left
				strLocationCommand = "60";
				iPreausreMax = (int) mCarElementDO.RearTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.RearTireMinPressure;
				iTempMax = (int) mCarElementDO.RearTemperature;
				break;
			case 3: // Rear Right
				strLocationCommand = "40";
				iPreausreMax = (int) mCarElementDO.RearTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.RearTireMinPressure;
				iTempMax = (int) mCarElementDO.RearTemperature;
				break;
		}
		
		String strTireId = hc.patchHexString(TireElementDO.SerialNumber,8);
		// Pressures are divided by 2.5 and truncated: a limit of 251 gives 100.4, stored as 100,
		// hex 64.
		String strPreausreMax = hc.patchHexString(Integer.toHexString((int)(iPreausreMax / 2.5f)),4);
		String strPreausreMin = hc.patchHexString(Integer.toHexString((int)(iPreausreMin / 2.5f)),4);
		// Temperature is offset by 40 so values down to -40 stay non-negative: 80 becomes 120, hex
		// 78.
		String strTempMax = hc.patchHexString(Integer.toHexString(iTempMax + 40),2);
		
		int iUnit = 0;
		// Maps the car's unit setting to a single-bit flag; any value outside 1 to 4 falls back to
		// 1, the same as setting 2.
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
		// The checksum covers the header and all six fields, so it can only be computed once the
		// body is complete, and it goes last.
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
			case 1:// 前
				strPattern += mContext.getString(R.string.wheel_3_2_front_wheel);
				break;
			case 2:// 左后
				strPattern += mContext.getString(R.string.wheel_3_2_left_rear_wheel);
				break;
			case 3:// 右后
				strPattern += mContext.getString(R.string.wheel_3_2_right_rear_wheel);
				break;
				
		}
		strPattern += mContext.getString(R.string.voice_pattern_wheel);
		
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
