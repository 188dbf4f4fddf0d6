/*
 * Builds one command packet per tire for a three-wheel layout with two front wheels and one rear
 * wheel, and the matching localized voice alert. getCommand hands each tire to buildCommand, which
 * maps locations 1, 2 and 3 to fixed location bytes, takes front limits for 1 and 2 and rear
 * limits for 3, fills CommandPattern with hex fields and appends a CRC8 byte. buildVoiceCommand
 * names the wheel from string resources.
 */
package com.zenmeno.tpms.utility;

import android.content.Context;

import com.zenmeno.tpms.app.GlobalParams;
import com.zenmeno.tpms.app.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 3轮命令转换
 * 位置码：左前 0x00，右前 0x20，后轮 0x50
 */
public class Wheel3_1CommandConvert
{
	/**
	 * 盘面显示的车和轮胎
	 */
	public WebServiceDO.CarElementDO mCarElementDO;
	
	// 命令格式：55 位置 编号 最大压力 最小压力 最大温度 单位（之后追加CRC）
	public final String CommandPattern = "55{0}{1}{2}{3}{4}{5}";
	
	/**
	 * @param cedo 盘面显示的车和轮胎
	 */
	public Wheel3_1CommandConvert(WebServiceDO.CarElementDO cedo)
	{
		// Kept by reference and read again on each getCommand call.
		mCarElementDO =cedo;
	}
	
	
	/**
     * 为每个轮胎生成一条命令包
     * @return: List<byte[]>
     */
	public List<byte[]> getCommand()
	{
		List<byte[]> lst_byteCommand = new ArrayList<byte[]>();
		// Packets follow TireList order; an empty list gives an empty result.
		for (WebServiceDO.TireElementDO tedo : mCarElementDO.TireList)
		{
			lst_byteCommand.add(new HexConvert().hexStringToByteArray(buildCommand(tedo)));
		}
		return lst_byteCommand;
	}
	
	
	/**
	 * 生成单个轮胎的广播数据包（十六进制字符串，含CRC）
	 * @return: String
	 */
	private String buildCommand(WebServiceDO.TireElementDO tedo)
	{
		String strLocationCommand = "";
		int iPreausreMax = 0;
		int iPreausreMin = 0;
		int iTempMax = 0;
		
		// 定义常用
		HexConvert hc = new HexConvert();
		
		// 1位置【值直接使用，无须16进制转换】
		switch (tedo.Location)
		{
			// Locations 1 and 2 share the front limits and differ only in the location byte. A
			// location outside 1 to 3 leaves the location field empty and all limits at zero.
			case 1:
				strLocationCommand = "00";
				iPreausreMax = (int) mCarElementDO.FrontTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.FrontTireMinPressure;
				iTempMax = (int) (mCarElementDO.FrontTemperature);
				break;
			case 2:
				strLocationCommand = "20";
				iPreausreMax = (int) mCarElementDO.FrontTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.FrontTireMinPressure;
				iTempMax = (int) (mCarElementDO.FrontTemperature);
				break;
			case 3:
				strLocationCommand = "50";
				iPreausreMax = (int) (mCarElementDO.RearTireMaxPressure);
				iPreausreMin = (int) mCarElementDO.RearTireMinPressure;
				iTempMax = (int) (mCarElementDO.RearTemperature);
				break;
			default:
				break;
		}
		
		// 2编号
		String strTireId = hc.patchHexString(tedo.SerialNumber, 8);
		// 3最大压力
		String strPreausreMax = hc.patchHexString(Integer.toHexString((int) (iPreausreMax / 2.5f)), 4);
		// 4最小压力
		String strPreausreMin = hc.patchHexString(Integer.toHexString((int) (iPreausreMin / 2.5f)), 4);
		// 5最大温度
		String strTempMax = hc.patchHexString(Integer.toHexString(iTempMax + 40), 2);
		// 6压力单位
		int iUnit = 0x01;
		// 1 gives 0x02, 2 gives 0x01, 3 gives 0x04, 4 gives 0x08; any other setting keeps 0x01.
		switch (mCarElementDO.TirePressureUnit)
		{
			case 1:
				iUnit = 0x02;
				break;
			case 2:
				iUnit = 0x01;
				break;
			case 3:
				iUnit = 0x04;
				break;
			case 4:
				iUnit = 0x08;
				break;
			default:
				break;
		}
		String strUnit = hc.patchHexString(Integer.toHexString(iUnit), 2);
		// 7CRC
		
		String strCommandNonCrc = MessageFormat.format(CommandPattern, 
				strLocationCommand, strTireId, strPreausreMax, strPreausreMin, strTempMax, strUnit);
		// Arguments are already strings, so MessageFormat inserts them verbatim. A min pressure of
		// 200 becomes 200/2.5=80, hex 50, and a max temperature of -10 becomes -10+40=30, hex 1e;
		// the CRC8 then covers every decoded byte from 0x55 on.
		CRC8 crc8 = new CRC8();
		crc8.update(hc.hexStringToByteArray(strCommandNonCrc));
		String strCRC = hc.patchHexString(hc.longToHexString(crc8.getValue()), 2);
		
		String strCommandByCrc = strCommandNonCrc+strCRC;
		
		return strCommandByCrc;
	}
	
	/**
	 * 语音播报的句型拼装
	 * @return: String
	 */
	public String buildVoiceCommand(Context mContext, int iTireLocation, GlobalParams.WHEEL_ERROR_TYPE ErrorType)
	{
		String voiceCommand = "";
		
		// Uses the same location numbers 1, 2 and 3 that buildCommand maps; other values add no
		// wheel phrase, and a null ErrorType throws at the next switch.
		switch (iTireLocation)
		{
			case 1:
				//直接做国际化拼接
				voiceCommand +=mContext.getString(R.string.wheel_3_1_left_front_wheel);
				break;
			case 2:
				//直接做国际化拼接
				voiceCommand +=mContext.getString(R.string.wheel_3_1_right_front_wheel);
				break;
			case 3:
				//直接做国际化拼接
				voiceCommand +=mContext.getString(R.string.wheel_3_1_rear_wheel);
				break;
			default:
				break;
		}
		voiceCommand +=mContext.getString(R.string.voice_pattern_wheel);
		
		switch (ErrorType)
		{
			case BATTERY_ERROR:
				voiceCommand +=mContext.getString(R.string.voice_pattern_battery);
				break;
			case PREASURE_ERROR:
				voiceCommand +=mContext.getString(R.string.voice_pattern_preasure);
				break;
			case TEMPATURE_ERROR:
				voiceCommand +=mContext.getString(R.string.voice_pattern_tempature);
				break;
			case DECOMPRESSION_ERROR:
				voiceCommand +=mContext.getString(R.string.voice_pattern_decompression);
				break;
			default:
				break;
		}
		voiceCommand +=mContext.getString(R.string.voice_pattern_error);
		return voiceCommand;
	}
}
