package com.zenmeno.tpms.utility;

/**
 * CRC-8 (polynomial 0x07, initial value 0) appended to every dongle command.
 */
public class CRC8 {

	private static final int POLY = 0x07;
	private int crc = 0;

	public void update(byte[] buffer) {
		for (byte b : buffer) {
			crc ^= (b & 0xFF);
			for (int i = 0; i < 8; i++) {
				if ((crc & 0x80) != 0) {
					crc = ((crc << 1) ^ POLY) & 0xFF;
				} else {
					crc = (crc << 1) & 0xFF;
				}
			}
		}
	}

	public long getValue() {
		return crc & 0xFF;
	}
}
