/*
 * Builds the byte commands that configure each tire sensor of a car from a CarElementDO.
 * getCommand walks TireList in order, calls buildCommand for each tire and turns the hex text into
 * bytes with HexConvert. buildCommand takes a location byte from the wheel table for the car type
 * and picks front or rear limits by the tire's location. It then puts ID, pressures, temperature
 * and unit into fixed-width hex fields after a 55 header and appends a CRC8 of those bytes.
 */
package com.zenmeno.tpms.utility;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class WheelUnitCommandConvert {

	/**
	 * The placeholders take location, tire ID, max pressure, min pressure, max temperature and
	 * unit, each already as hex text.
	 */
	public final String CommandPattern = "55{0}{1}{2}{3}{4}{5}";
	
	//1-6號為胎信器上的編號
	public final String[] Wheel2 = {"00010000","01010000"};
	/**
	 * Each table is indexed by Location-1, so Location must run from 1 to the table's length; the
	 * car type decides which table applies.
	 */
	public final String[] Wheel3_1 = {"00010000","01100000","01000000"};
	public final String[] Wheel3_2 = {"00000000","00100000","01010000"};
	public final String[] Wheel6_1 = {"00000000","00100000","00100001","01000001","00100010","01000010"};
	public final String[] Wheel6_2 = {"00000000","00100000","00100001","00100010","01000010","01000001"};

	public WebServiceDO.CarElementDO mCarElementDO;
	
	public WheelUnitCommandConvert(WebServiceDO.CarElementDO cedo){
		mCarElementDO = cedo;
	}

	/**
	 * Returns one command per tire in TireList order; an empty TireList gives an empty list.
	 */
	public List<byte[]> getCommand(){
		List<byte[]> lst_byteCommand = new ArrayList<byte[]>();
		for(WebServiceDO.TireElementDO tedo : mCarElementDO.TireList)
			lst_byteCommand.add(new HexConvert().hexStringToByteArray(buildCommand(tedo)));
		return lst_byteCommand;
	}
	
	private String buildCommand(WebServiceDO.TireElementDO tedo){
		int iPreausreMax = 0;
		int iPreausreMin= 0;
		int iTempMax= 0;
		int iUnit = 0;
		
		HexConvert hc = new HexConvert();
		String strLocationCommand = "";
		// If CarType matches none of the five cases, the location text stays empty and all three
		// limits stay 0.
		if(mCarElementDO.CarType == 2){
			// The binary text becomes two hex digits, e.g. "01010000" is 80, giving "50", and
			// "00000000" gives "00".
			strLocationCommand = hc.patchHexString(Integer.toHexString(Integer.parseInt(Wheel2[tedo.Location-1],2)),2);
			// For the two-wheel type only location 1 takes the front limits; in the other types
			// locations 1 and 2 do.
			if(tedo.Location == 1){
				iPreausreMax = (int)mCarElementDO.FrontTireMaxPressure;
				iPreausreMin = (int)mCarElementDO.FrontTireMinPressure;
				iTempMax = (int)mCarElementDO.FrontTemperature;
			}
			else{
				iPreausreMax = (int)mCarElementDO.RearTireMaxPressure;
				iPreausreMin = (int)mCarElementDO.RearTireMinPressure;
				iTempMax = (int)mCarElementDO.RearTemperature;
			}
		}
		else if(mCarElementDO.CarType == 3.1){
			strLocationCommand = hc.patchHexString(Integer.toHexString(Integer.parseInt(Wheel3_1[tedo.Location-1],2)),2);
			if(tedo.Location == 1 || tedo.Location == 2){
				iPreausreMax = (int)mCarElementDO.FrontTireMaxPressure;
				iPreausreMin = (int)mCarElementDO.FrontTireMinPressure;
				iTempMax = (int)mCarElementDO.FrontTemperature;
			}
			else{
				iPreausreMax = (int)mCarElementDO.RearTireMaxPressure;
				iPreausreMin = (int)mCarElementDO.RearTireMinPressure;
				iTempMax = (int)mCarElementDO.RearTemperature;
			}
		}
		else if(mCarElementDO.CarType == 3.2){
			strLocationCommand = hc.patchHexString(Integer.toHexString(Integer.parseInt(Wheel3_2[tedo.Location-1],2)),2);
			if(tedo.Location == 1 || tedo.Location == 2){
				iPreausreMax = (int)mCarElementDO.FrontTireMaxPressure;
				iPreausreMin = (int)mCarElementDO.FrontTireMinPressure;
				iTempMax = (int)mCarElementDO.FrontTemperature;
			}
			else{
				iPreausreMax = (int)mCarElementDO.RearTireMaxPressure;
				iPreausreMin = (int)mCarElementDO.RearTireMinPressure;
				iTempMax = (int)mCarElementDO.RearTemperature;
			}
		}
		else if(mCarElementDO.CarType == 6.1){
			strLocationCommand = hc.patchHexString(Integer.toHexString(Integer.parseInt(Wheel6_1[tedo.Location-1],2)),2);
			if(tedo.Location == 1 || tedo.Location == 2){
				iPreausreMax = (int)mCarElementDO.FrontTireMaxPressure;
				iPreausreMin = (int)mCarElementDO.FrontTireMinPressure;
				iTempMax = (int)mCarElementDO.FrontTemperature;
			}
			else{
				iPreausreMax = (int)mCarElementDO.RearTireMaxPressure;
				iPreausreMin = (int)mCarElementDO.RearTireMinPressure;
				iTempMax = (int)mCarElementDO.RearTemperature;
			}
		}
		else if(mCarElementDO.CarType == 6.2){
			strLocationCommand = hc.patchHexString(Integer.toHexString(Integer.parseInt(Wheel6_2[tedo.Location-1],2)),2);
			if(tedo.Location == 1 || tedo.Location == 2){
				iPreausreMax = (int)mCarElementDO.FrontTireMaxPressure;
				iPreausreMin = (int)mCarElementDO.FrontTireMinPressure;
				iTempMax = (int)mCarElementDO.FrontTemperature;
			}
			else{
				iPreausreMax = (int)mCarElementDO.RearTireMaxPressure;
				iPreausreMin = (int)mCarElementDO.RearTireMinPressure;
				iTempMax = (int)mCarElementDO.RearTemperature;
			}
		}
			
		//ID
		String strTireId = hc.patchHexString(tedo.SerialNumber,8);
		//最大壓力
		String strPreausreMax = hc.patchHexString(Integer.toHexString((int)(iPreausreMax / 2.5f)),4);
		//最小壓力
		String strPreausreMin = hc.patchHexString(Integer.toHexString((int)(iPreausreMin / 2.5f)),4);
		//最高溫度
		String strTempMax = hc.patchHexString(Integer.toHexString(iTempMax+40),2);
		//單位
		switch(mCarElementDO.TirePressureUnit){
			// Unit codes 1 and 2 are swapped, 3 and 4 pass through unchanged, and any other code
			// sends 0.
			case 1:
				iUnit = 2;
				break;
			case 2:
				iUnit = 1;
				break;
			case 3:
			case 4:
				iUnit = mCarElementDO.TirePressureUnit;
				break;
			default:break;
		}
		// Pressures were divided by 2.5 and truncated, e.g. 300 becomes 120, hex 78, padded to
		// 0078; temperature is offset by 40, so 80 becomes 120, also 78.
		String strUnit = hc.patchHexString(Integer.toHexString(iUnit),2);
		
		// The arguments are strings, so MessageFormat inserts them as they are; with a matched car
		// type the text is 24 hex digits, or 12 bytes.
		String strCommandNonCrc = MessageFormat.format(CommandPattern,
													   strLocationCommand,
													   strTireId,
													   strPreausreMax,
													   strPreausreMin,
													   strTempMax,
													   strUnit
													   );
		
		CRC8 crc8 = new CRC8();
		// The CRC covers every byte before it, including the 55 header, and is appended as two hex
		// digits.
		crc8.update(hc.hexStringToByteArray(strCommandNonCrc));
		String strCRC = hc.patchHexString(hc.longToHexString(crc8.getValue()),2);
		
		String strCommandByCrc = strCommandNonCrc + strCRC;		
		return strCommandByCrc;
	}
}
