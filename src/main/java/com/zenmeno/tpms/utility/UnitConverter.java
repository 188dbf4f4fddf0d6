/*
 * Converts a temperature and a tire pressure into the units chosen in a car's settings, returned
 * either as a float or as display text. Temperature code 1 keeps the value and labels it ˚C, and
 * code 2 applies value * 9 / 5 + 32 for ˚F. Pressure code 1 keeps the value as kPa, and codes 2, 3
 * and 4 scale it to psi, Bar and Kg/cm². Unknown codes leave the value unconverted. Each
 * BigDecimal is built from the float's exact binary value, so a value printed as x.x5 can round
 * either way.
 */
package com.zenmeno.tpms.utility;

import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class UnitConverter {

	/**
	 * Rounds to one decimal, so 25 with code 2 gives 77.0. An unknown code returns the input
	 * unrounded.
	 */
	public static float toTargetTemperatureUnit(WebServiceDO.CarElementDO cedo, float fTemperatureSource) {
		DecimalFormat df = new DecimalFormat("#.#");
		
		switch (cedo.TemperatureUnit) {
		case 1:
			BigDecimal bC = new BigDecimal(fTemperatureSource);
			fTemperatureSource = bC.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			break;
		case 2:
			BigDecimal bF = new BigDecimal(fTemperatureSource * 9 / 5 + 32);
			fTemperatureSource = bF.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			break;
		}
		
		return fTemperatureSource;
	}
	
	public static String toTargetTemperatureUnitString(WebServiceDO.CarElementDO cedo, float fTemperatureSource) {
		String strReturn;
		
		switch (cedo.TemperatureUnit) {
		case 1:
			BigDecimal bC = new BigDecimal(fTemperatureSource);
			// The value is rounded to one decimal and then intValue truncates it, so 36.6 gives
			// "36" and -0.4 gives "0".
			strReturn = String.valueOf(bC.setScale(1, BigDecimal.ROUND_HALF_UP).intValue());
			break;
		case 2:
			BigDecimal bF = new BigDecimal(fTemperatureSource * 9 / 5 + 32);
			strReturn = String.valueOf(bF.setScale(1, BigDecimal.ROUND_HALF_UP).intValue());
			break;
		default:
			strReturn = String.valueOf(fTemperatureSource);
			break;
		}
		
		return strReturn;
	}
	
	public static String toTargetTemperatureUnitStringWithUnit(WebServiceDO.CarElementDO cedo, float fTemperatureSource) {
		String strReturn;
		
		switch (cedo.TemperatureUnit) {
		case 1:
			BigDecimal bC = new BigDecimal(fTemperatureSource);
			// Scale 0 rounds half up before intValue, so 36.6 gives "37 ˚C" while
			// toTargetTemperatureUnitString gives "36".
			strReturn = String.valueOf(bC.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()) + " \u02daC";
			break;
		case 2:
			BigDecimal bF = new BigDecimal(fTemperatureSource * 9 / 5 + 32);
			strReturn = String.valueOf(bF.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()) + " \u02daF";
			break;
		default:
			strReturn = String.valueOf(fTemperatureSource);
			break;
		}
		
		return strReturn;
	}
	
	public static float toTargetPreasureUnit(WebServiceDO.CarElementDO cedo, float fPreasureSource) {
		switch (cedo.TirePressureUnit) {
		case 1:
			BigDecimal bKpa = new BigDecimal(fPreasureSource);
			fPreasureSource = bKpa.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			break;
		case 2:
			// Example: 200 * 0.145038 = 29.0076, which rounds to 29.0. With code 3 it gives 2.0,
			// and with code 4 200 * 0.0102 = 2.04, which rounds to 2.0.
			BigDecimal bPsi = new BigDecimal(fPreasureSource * 0.145038f);
			fPreasureSource = bPsi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			break;
		case 3:
			BigDecimal bBar = new BigDecimal(fPreasureSource * 0.01f);
			fPreasureSource = bBar.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			break;
		case 4:
			BigDecimal bKg = new BigDecimal(fPreasureSource * 0.0102f);
			fPreasureSource = bKg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			break;
		}
		
		return fPreasureSource;
	}
	
	public static String toTargetPreasureUnitString(WebServiceDO.CarElementDO cedo, float fPreasureSource) {
		String strReturn;
		
		switch (cedo.TirePressureUnit) {
		case 1:
			BigDecimal bKpa = new BigDecimal(fPreasureSource);
			strReturn = String.valueOf(bKpa.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
			break;
		case 2:
			BigDecimal bPsi = new BigDecimal(fPreasureSource * 0.145038f);
			Log.d("TPMS", "TPMS" + bPsi + ";");
			// Psi text is truncated rather than rounded: 210 kPa gives 30.45798, shown as "30.4",
			// while toTargetPreasureUnit returns 30.5.
			strReturn = String.valueOf(bPsi.setScale(1, BigDecimal.ROUND_DOWN).floatValue());
			break;
		case 3:
			BigDecimal bBar = new BigDecimal(fPreasureSource * 0.01f);
			strReturn = String.valueOf(bBar.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
			break;
		case 4:
			BigDecimal bKg = new BigDecimal(fPreasureSource * 0.0102f);
			strReturn = String.valueOf(bKg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
			break;
		default:
			strReturn = String.valueOf(fPreasureSource);
			break;
		}
		
		return strReturn;
	}
	
	/**
	 * iPointPos sets the number of decimals. Because the rounded value goes back through a float,
	 * scale 0 still prints as "29.0 psi".
	 */
	public static String toTargetPreasureUnitStringWithUnit(int iPointPos, WebServiceDO.CarElementDO cedo, float fPreasureSource) {
		String strReturn;
		
		switch (cedo.TirePressureUnit) {
		case 1:
			BigDecimal bKpa = new BigDecimal(fPreasureSource);
			strReturn = String.valueOf(bKpa.setScale(iPointPos, BigDecimal.ROUND_HALF_UP).floatValue()) + " kPa";
			break;
		case 2:
			BigDecimal bPsi = new BigDecimal(fPreasureSource * 0.145038f);
			strReturn = String.valueOf(bPsi.setScale(iPointPos, BigDecimal.ROUND_HALF_UP).floatValue()) + " psi";
			break;
		case 3:
			BigDecimal bBar = new BigDecimal(fPreasureSource * 0.01f);
			strReturn = String.valueOf(bBar.setScale(iPointPos, BigDecimal.ROUND_HALF_UP).floatValue()) + " Bar";
			break;
		case 4:
			BigDecimal bKg = new BigDecimal(fPreasureSource * 0.0102f);
			strReturn = String.valueOf(bKg.setScale(iPointPos, BigDecimal.ROUND_HALF_UP).floatValue()) + " Kg/cm\u00B2";
			break;
		default:
			strReturn = String.valueOf(fPreasureSource);
			break;
		}
		
		return strReturn;
	}
	
	/**
	 * Gives the unit label alone for the same codes; any other code gives no label.
	 */
	public static String getTargetPreasureUnitString(WebServiceDO.CarElementDO cedo) {
		String strReturn;
		
		switch (cedo.TirePressureUnit) {
		case 1:
			strReturn = "kPa";
			break;
		case 2:
			strReturn = "psi";
			break;
		case 3:
			strReturn = "Bar";
			break;
		case 4:
			strReturn = "Kg/cm\u00B2";
			break;
		default:
			strReturn = "";
			break;
		}
		
		return strReturn;
	}
}
