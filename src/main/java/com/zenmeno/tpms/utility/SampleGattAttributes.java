/*
 * Holds the UUID strings the Bluetooth code compares against, and maps two of them to readable
 * names for lookup.
 */
package com.zenmeno.tpms.utility;

import java.util.HashMap;

/**
 * 比對藍芽裝置的UUID的類別
 *
 */
public class SampleGattAttributes
{
    /**
     * Only SERVICE_WRITE and SERVICE_NOTIFY are entered, in the static block.
     */
    private static HashMap<String, String> attributes = new HashMap<String, String>();

    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    public static String SERVICE_NOTIFY = "0000fd01-0000-1000-8000-00805f9b34fb";      // Notify,接收端
    public static String SERVICE_WRITE;       // Write,寫入端
    public static String SERVICE;

    static
    {
        SERVICE_WRITE = "0000fd02-0000-1000-8000-00805f9b34fb";

        attributes.put(SERVICE_WRITE, "Writer Controller Service");
        attributes.put(SERVICE_NOTIFY, "Notify Controller Service");

        SERVICE = "0000ed01-0000-1000-8000-00805f9b34fb";     //用來比對所有掃到的裝置



    }

    /**
     * 尋找UUID的名字
     */
    public static String lookup(String uuid, String defaultName)
    {
        // Keys are matched as exact strings, so the same UUID in another letter case returns
        // defaultName.
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
