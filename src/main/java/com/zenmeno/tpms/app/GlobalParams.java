/*
 * Holds process-wide constants and a few mutable static values as fields of the Application
 * subclass. The pressure and temperature defaults come in two sets: one for car types below 6 and
 * one for the rest, which the monitor settings fragment applies on restore. The bundle keys name
 * the extras passed between screens, and the endpoint URLs are concatenated from URL_SERVICE once,
 * when the class is initialised.
 */
package com.zenmeno.tpms.app;

import android.app.Application;

public class GlobalParams extends Application {
	/**
	 * The 3 and 6 variants share their values, so a wheel count alone cannot tell a _1 constant
	 * from its _2 counterpart.
	 */
	public static final int WHEEL_COUNT_2 = 2;
	public static final int WHEEL_COUNT_3_1 = 3;
	public static final int WHEEL_COUNT_3_2 = 3;
	public static final int WHEEL_COUNT_4 = 4;
	public static final int WHEEL_COUNT_6_1 = 6;
	public static final int WHEEL_COUNT_6_2 = 6;
	
	/**
	 * Defaults for car types below 6 sit inside the fragment's limits: max 300 lies within
	 * 280..640, min 180 lies under the 250 cap, and temperature 80 is the top of the 60..80
	 * slider.
	 */
	public static final float DEFAULT_MAX_PRESSURE = 300F;
	public static final float DEFAULT_MIN_PRESSURE = 180F;
	public static final int DEFAULT_TEMP = 80;
	/**
	 * Defaults for other car types: max 1034 is above the 790 floor, min 690 is under the 760 cap,
	 * and temperature 100 maps to slider progress 80.
	 */
	public static final float DEFAULT_6MAX_PRESSURE = 1034F;
	public static final float DEFAULT_6MIN_PRESSURE = 690F;
	public static final int DEFAULT_6_TEMP = 100;
	
	/**
	 * These are not final and start at 0, so anything reading them before they are assigned sees
	 * zero.
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	public static float SCREEN_RATIO = 0;
	
	public static final int ACTIVITY_RESULT_DECODE = 1;
	public static final String BUNDLE_DECODE_RESULT = "BUNDLE_DECODE_RESULT";
	public static final String BUNDLE_DETECT_TYPE = "BUNDLE_DETECT_TYPE";
	public static final String BUNDLE_CAR_DO = "BUNDLE_CAR_DO";
	public static final String BUNDLE_CAR_NUM = "BUNDLE_CAR_NUM";
	public static final String BUNDLE_CAR_ELEMENT_DO = "BUNDLE_CAR_ELEMENT_DO";
	
	/**
	 * Unlike the key codes below, HANDLER_DATA is not final, so any code can reassign it.
	 */
	public static int HANDLER_DATA = 1;
	public static final int HANDLER_KEY_CHANGE_CAR = 1;
	public static final int HANDLER_KEY_CHANGE_ADD = 2;	
	public static final int HANDLER_KEY_CHANGE_LOGOUT = 3;	
	public static final int HANDLER_KEY_DELETE_CAR = 4;	
	
	public static final int LANGUAGE_TYPE = 0;
	public static final String FORMAT_VERSION = "0x01";
	
	public static boolean IsAllWheelCorrectBroadcast = false;
	
	// scheme and host of the web service (HTTPS, as credentials and tokens travel): system property "tpms.service"
	public static final String URL_SERVICE = System.getProperty("tpms.service", "https://203.0.113.10");
	/**
	 * Because these are static finals built at class initialisation, changing the system property
	 * afterwards does not alter them.
	 */
	public static final String URL_MEMBER_REGISTER = URL_SERVICE + "/TPMS/Service/MemberRegister";
	public static final String URL_MEMBER_LOGIN = URL_SERVICE + "/TPMS/Service/MemberLogin";
	public static final String URL_MEMBER_RESET_PASSWORD = URL_SERVICE + "/TPMS/Service/MemberResetPassword";
	public static final String URL_CAR_LIST = URL_SERVICE + "/TPMS/Service/CarList";
	public static final String URL_ALL_CAR_SETTING = URL_SERVICE + "/TPMS/Service/AllCarSetting";
	public static final String URL_CAR_SETTING = URL_SERVICE + "/TPMS/Service/CarSetting";
	public static final String URL_UPLOAD_IMAGE = URL_SERVICE + "/TPMS/Service/UploadImage";
	
	public static enum WHEEL_ERROR_TYPE {
		DEFAULT_ERROR,
		BATTERY_ERROR,
		PREASURE_ERROR,
		TEMPATURE_ERROR,
		DECOMPRESSION_ERROR,
		ALL_TIRE_CORRECT
	}

	public static final String Illustration_ID="d5a453ea-7904-45e0-8624-1c56a9a73ce6";
	public static final String Illustration_QR="0100391a-8b8e-4a35-b40b-9c93b4eb5db3";
	
	public static final String Illustration_1="f8180c83-3ee8-4e73-982c-1c85e4393990";
	public static final String Illustration_2="f8fadf9a-3d5d-4876-92f9-8cd89a1894e0";
	public static final String Illustration_3="cae31454-8493-4116-bb62-a648907e74ee";
	public static final String Illustration_4="9846aadc-89ef-4ab6-b70f-f9be7897ce02";
}
