/*
 * Holds one sensor reading as public fields in the inner ElementDO class, which needs an enclosing
 * ScanDataDO instance to create.
 */
package com.zenmeno.tpms.data;

public class ScanDataDO {

	public class ElementDO {
		public String Major;
		public long TimeInMillion;
		public float Temperature;
		public float Pressure;
		public boolean IsLowBattery;
		public boolean IsStatusError;
		public boolean IsDecompressionError = false;
	}
	
}
