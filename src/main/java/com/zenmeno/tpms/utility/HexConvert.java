package com.zenmeno.tpms.utility;

/**
 * 十六進位字串轉換 (used by the Wheel*CommandConvert classes to build the dongle commands)
 */
public class HexConvert {

	/**
	 * 十六進位字串轉 byte 陣列, two hex digits a byte. Example: "55A0" gives {0x55, 0xA0}.
	 */
	public byte[] hexStringToByteArray(String strHex) {
		int iLength = strHex.length();
		byte[] data = new byte[iLength / 2];
		for (int i = 0; i < iLength; i += 2) {
			data[i / 2] = (byte) ((Character.digit(strHex.charAt(i), 16) << 4) + Character
					.digit(strHex.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * 左補 "0" 到指定長度. Example: ("6E", 4) gives "006E".
	 */
	public String patchHexString(String strHex, int iLength) {
		StringBuilder sb = new StringBuilder();
		for (int i = strHex.length(); i < iLength; i++) {
			sb.append("0");
		}
		sb.append(strHex);
		return sb.toString();
	}

	/**
	 * The value as a hex string without leading zeros. Example: 171 gives "ab".
	 */
	public String longToHexString(long lValue) {
		return Long.toHexString(lValue);
	}
}
