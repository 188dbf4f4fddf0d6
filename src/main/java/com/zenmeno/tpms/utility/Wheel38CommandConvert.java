/*
 * Builds one command packet per tire for a layout addressed by tire number, and the matching
 * localized voice alert. getCommand hands each tire to buildCommand, which derives the location
 * byte from 0x80 plus the tire number, takes front limits for tires 1 and 2 and rear limits for
 * all others, fills CommandPattern with hex fields and appends a CRC8 byte. buildVoiceCommand puts
 * the wheel number straight into the spoken sentence.
 */
package com.zenmeno.tpms.utility;

import android.content.Context;

import com.zenmeno.tpms.app.GlobalParams;
import com.zenmeno.tpms.app.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 3代轮胎命令转换
 * 位置码：0x80 + 位置编号
 */
public class Wheel38CommandConvert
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
	public Wheel38CommandConvert(WebServiceDO.CarElementDO cedo)
	{
		// Kept by reference, so later changes to the car's limits or tire list reach the next
		// getCommand call.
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
		
		// 1位置：前两个位置用前轮参数，其余用后轮参数
		switch (tedo.Location)
		{
			case 1:
				strLocationCommand = "81";
				iPreausreMax = (int) mCarElementDO.FrontTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.FrontTireMinPressure;
				iTempMax = (int) (mCarElementDO.FrontTemperature);
				break;
			case 2:
				strLocationCommand = "82";
				iPreausreMax = (int) mCarElementDO.FrontTireMaxPressure;
				iPreausreMin = (int) mCarElementDO.FrontTireMinPressure;
				iTempMax = (int) (mCarElementDO.FrontTemperature);
				break;
			default:
				// Every location other than 1 and 2 lands here, so no tire is left without limits;
				// for example location 3 gives 128+3=131, hex 83, and location 10 gives 138, hex
				// 8a.
				strLocationCommand = Integer.toString((128+tedo.Location),16);
				iPreausreMax = (int) (mCarElementDO.RearTireMaxPressure);
				iPreausreMin = (int) mCarElementDO.RearTireMinPressure;
				iTempMax = (int) (mCarElementDO.RearTemperature);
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
		// 1 gives 0x02, 2 gives 0x01, 3 gives 0x04, 4 gives 0x08, and any other setting keeps
		// 0x01.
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
		// The CRC8 covers the decoded bytes of the whole packet starting at 0x55; a max pressure
		// of 250 is sent as 250/2.5=100, hex 64, before this checksum is taken.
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
		
		// 位置编号直接作为播报编号
		voiceCommand +=mContext.getString(R.string.wheel_38_no);
		// The number is appended in decimal, so tire 12 is spoken as 12 between the two resource
		// strings.
		voiceCommand +=iTireLocation;
		voiceCommand +=mContext.getString(R.string.wheel_38_unit);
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
