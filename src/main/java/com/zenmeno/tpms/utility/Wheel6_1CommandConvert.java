/*
 * Builds one checksummed byte frame per tire of a car record, plus a spoken alert sentence for a
 * tire location, for locations 1 to 6. getCommand walks the car's TireList, and for each tire
 * buildCommand picks a location code and either the front limits (locations 1–2) or the rear
 * limits (3–6). It then scales and hex-pads the fields into CommandPattern and appends a CRC8
 * byte, and the hex text is turned into bytes. buildVoiceCommand does not touch the car record; it
 * joins localized strings for position, fault kind and a closing error phrase.
 */
package com.zenmeno.tpms.utility;

import android.content.Context;

import com.zenmeno.tpms.app.GlobalParams;
import com.zenmeno.tpms.app.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class Wheel6_1CommandConvert {
	/**
	 * Frame as hex text: literal 55, then location code, tire id, max pressure, min pressure, max
	 * temperature and unit flag; the String arguments fill {0}..{5} unchanged.
	 */
	public final String CommandPattern = "55{0}{1}{2}{3}{4}{5}";
	
	/**
	 * Read again on every getCommand call, so edits to this record show up in later frames.
	 */
	public WebServiceDO.CarElementDO mCarElementDO;
	
	public Wheel6_1CommandConvert(WebServiceDO.CarElementDO carElementDO)
	{
		mCarElementDO = carElementDO;
	}
	
	/**
	 * One frame per TireList entry, in list order; an empty list yields an empty result and a null
	 * TireList throws NullPointerException.
	 */
	public List<byte[]> getCommand(){
		List<byte[]> lst_byteCommand = new ArrayList<byte[]>();
		for(WebServiceDO.TireElementDO tireElementDO : mCarElementDO.TireList)
		{
			lst_byteCommand.add(new HexConvert().hexStringToByteArray(buildCommand(tireElementDO)));
		}
		return lst_byteCommand;
	}
	
	private String buildCommand(WebServiceDO.TireElementDO tireElementDO){
		int iPreausreMax = 0;
		int iPreausreMin = 0;
		int iTempMax = 0;
		HexConvert hc = new HexConvert();
		
		String strLocationCommand = "";
		// A Location outside 1..6 leaves the code empty and all limits 0, giving a frame with no
		// location byte and zero limits.
		switch(tireElementDO.Location)
		{
			case 1:
				strLocationCommand = "00";
				// The casts drop any fractional part of the stored limits before scaling.
				iPreausreMax = (int) mCarElementDO.FrontTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.FrontTireMinPressure;
				iTempMax =  (int) mCarElementDO.FrontTemperature;
				
				break;
			case 2:
				strLocationCommand = "20";
				iPreausreMax = (int) mCarElementDO.FrontTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.FrontTireMinPressure;
				iTempMax =  (int) mCarElementDO.FrontTemperature;
				break;
			case 3:
				strLocationCommand = "61";
				iPreausreMax = (int) mCarElementDO.RearTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.RearTireMinPressure;
				iTempMax =  (int) mCarElementDO.RearTemperature;
				break;
			case 4:
				strLocationCommand = "62";
				iPreausreMax = (int) mCarElementDO.RearTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.RearTireMinPressure;
				iTempMax =  (int) mCarElementDO.RearTemperature;
				break;
			case 5:
				strLocationCommand = "42";
				iPreausreMax = (int) mCarElementDO.RearTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.RearTireMinPressure;
				iTempMax =  (int) mCarElementDO.RearTemperature;
				break;
			case 6:
				strLocationCommand = "41";
				iPreausreMax = (int) mCarElementDO.RearTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.RearTireMinPressure;
				iTempMax =  (int) mCarElementDO.RearTemperature;
				break;	
		}
		
		// pressure is sent divided by 2.5, temperature offset by 40
		String strTireId = hc.patchHexString(tireElementDO.SerialNumber, 8);
		// Example: max 300 gives 300/2.5 = 120, hex "78", padded to four digits; 301 also gives
		// 120 because the float result is truncated.
		String strPreausreMax = hc.patchHexString(Integer.toHexString((int) (iPreausreMax/2.5f)), 4);
		String strPreausreMin = hc.patchHexString(Integer.toHexString((int) (iPreausreMin/2.5f)), 4);
		// Example: 80 plus 40 gives 120, hex "78"; any value of 216 or more needs three hex digits
		// and no longer fits the two-digit field.
		String strTempMax = hc.patchHexString(Integer.toHexString( iTempMax + 40) ,2);
		
		int iUnit;
		// Unit setting 1 maps to flag 2, 2 to 1, 3 to 4 and 4 to 8, and any other value to 1, so
		// exactly one bit is set.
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
		
		String strUnit = hc.patchHexString(Integer.toHexString(iUnit), 2);
		
		String strCommandNonCrc = MessageFormat.format(CommandPattern, 
			strLocationCommand, 
			strTireId, 
			strPreausreMax, 
			strPreausreMin, 
			strTempMax, 
			strUnit);
		
		// The checksum covers every byte of the unchecked frame, including the leading 55, and is
		// appended as the last byte.
		CRC8 crc8 = new CRC8();
		crc8.update(hc.hexStringToByteArray(strCommandNonCrc));
		String strCRC = hc.patchHexString(hc.longToHexString(crc8.getValue()), 2);
		
		String strCommandByCrc = strCommandNonCrc + strCRC;
		
		return strCommandByCrc;
	}
	
	/**
	 * Sentence order: position text, wheel word, fault text, error word. An unmatched location
	 * adds no position text, and an unlisted error type adds no fault text. A null ErrorType
	 * throws NullPointerException at the switch.
	 */
	public String buildVoiceCommand(Context mContext, int iTireLocation, GlobalParams.WHEEL_ERROR_TYPE ErrorType)
    {
        String strPattern = "";
        switch (iTireLocation)
        {
            case 1:
                strPattern += mContext.getString(R.string.wheel_6_left_front_wheel);
                break;
            case 2:
                strPattern += mContext.getString(R.string.wheel_6_right_front_wheel);
                break;
            case 3:
                // Rear positions add a side name and an index: here 3 is left 1, 4 is left 2, 5 is
                // right 2 and 6 is right 1.
                strPattern += mContext.getString(R.string.wheel_6_left_rear_wheel);
                strPattern += mContext.getString(R.string.wheel_6_no);
                strPattern += String.valueOf(1);
                strPattern += mContext.getString(R.string.wheel_6_unit);
                break;
            case 4:
                strPattern += mContext.getString(R.string.wheel_6_left_rear_wheel);
                strPattern += mContext.getString(R.string.wheel_6_no);
                strPattern += String.valueOf(2);
                strPattern += mContext.getString(R.string.wheel_6_unit);
                break;
            case 5:
                strPattern += mContext.getString(R.string.wheel_6_right_rear_wheel);
                strPattern += mContext.getString(R.string.wheel_6_no);
                strPattern += String.valueOf(2);
                strPattern += mContext.getString(R.string.wheel_6_unit);
                break;
            case 6:
                strPattern += mContext.getString(R.string.wheel_6_right_rear_wheel);
                strPattern += mContext.getString(R.string.wheel_6_no);
                strPattern += String.valueOf(1);
                strPattern += mContext.getString(R.string.wheel_6_unit);
                break;
        }

        strPattern += mContext.getString(R.string.voice_pattern_wheel);

        switch (ErrorType)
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
            case DECOMPRESSION_ERROR:
                strPattern += mContext.getString(R.string.voice_pattern_decompression);
                break;
            default:
                break;
        }

        strPattern += mContext.getString(R.string.voice_pattern_error);
        return strPattern;
    }
	
}
