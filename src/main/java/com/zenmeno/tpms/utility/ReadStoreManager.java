/*
 * Keeps the app's small persistent state (member id, token, email, login mode, car lists, the
 * monitored car, scan readings, per-car alarm sounds, tutorial flags and a scan timer) in the
 * default SharedPreferences, reached through one lazily created instance. Car objects are written
 * as Gson JSON and read back through WebserviceParser. Most car, interval and monitor accessors
 * choose between an online key and an offline key by reading the stored login mode, so
 * setLoginMode has to run before them. getInstance must be called with a Context before any other
 * method, because it sets the preferences handle every accessor uses.
 */
package com.zenmeno.tpms.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zenmeno.tpms.data.ScanDataDO;

import java.util.Calendar;

/**
 * 儲存在本機的資料，例如：Token
 *
 */
public class ReadStoreManager
{
    /**
     * Created once by getInstance and shared by every caller, together with the static preferences
     * handle below.
     */
    private static ReadStoreManager instance = null;
    /**
     * Assigned only inside getInstance and null before that; getIllustrationStatus is the only
     * method that checks for null.
     */
    private static SharedPreferences mLoginStatusPrefs = null;

    /**
     * These strings are the stored preference keys, so renaming one leaves values saved under the
     * old name unreachable.
     */
    private static final String MEMBER_ID = "MEMBER_ID";
    private static final String Login_Mode = "Login_Mode";
    private static final String MEMBER_TOKEN = "MEMBER_TOKEN";
    private static final String MEMBER_EMAIL = "MEMBER_EMAIL";
    private static final String CAR_DATA = "CAR_DATA";
    private static final String OffLine_CAR_DATA = "OffLine_CAR_DATA";
    private static final String MONITOR_CAR_DATA = "MONITOR_CAR_DATA";
    private static final String OffLine_MONITOR_CAR_DATA = "OffLine_MONITOR_CAR_DATA";
    private static final String RECORD_INTERVAL= "RECORD_INTERVAL";
    /**
     * The stored key is this string value, which is spelled differently from the constant's name;
     * the string is what must stay stable.
     */
    private static final String OffLine_RECORD_INTERVAL= "OffLineRECORD_INTERVAL";
    private static final String SCAN_DATA= "SCAN_DATA";
    private static final String SCAN_DATA_KEY= "SCAN_DATA_KEY";
    private static final String OffLine_SCAN_DATA= "OffLine_SCAN_DATA";
    private static final String OffLine_SCAN_DATA_KEY= "OffLine_SCAN_DATA_KEY";
    private static final String SCAN_TIMER = "SCAN_TIMER";
    private static final String OffLine_SCAN_TIMER = "OffLine_SCAN_TIMER";
    /**
     * One Gson instance handles every JSON conversion in this class.
     */
    private static Gson gson = new Gson();


/*-------------------取得資料部分--------------------------------------------------*/

    public static synchronized ReadStoreManager getInstance(Context context)
    {
        // The Context is used only on the first call; later calls ignore theirs and return the
        // existing instance, and synchronized stops two threads from both creating it.
        if (instance == null)
        {
            instance = new ReadStoreManager();
            mLoginStatusPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        return instance;
    }

    public String getMemberId()
    {
        // Returns null when no id has been stored.
        return mLoginStatusPrefs.getString(MEMBER_ID, null);
    }
    public void setMemberId(String value)
    {
        // The key is removed and committed before the new value is put and committed again on the
        // same editor, so each call performs two synchronous writes; the later setters repeat this
        // pattern.
        SharedPreferences.Editor editorId = mLoginStatusPrefs.edit();
        editorId.remove(MEMBER_ID);
        editorId.commit();
        editorId.putString(MEMBER_ID, value);
        editorId.commit();
    }

    public String getLoginMode()
    {
        return mLoginStatusPrefs.getString(Login_Mode, null);
    }
    /**
     * The car, interval and monitor accessors compare this value with "offline" to choose which
     * key set they read and write.
     */
    public void setLoginMode(String value)
    {
        SharedPreferences.Editor editorId = mLoginStatusPrefs.edit();
        editorId.remove(Login_Mode);
        editorId.commit();
        editorId.putString(Login_Mode, value);
        editorId.commit();
    }

    public String getMemberToken()
    {
        return mLoginStatusPrefs.getString(MEMBER_TOKEN, null);
    }
    public void setMemberToken(String value)
    {
        SharedPreferences.Editor editorId = mLoginStatusPrefs.edit();
        editorId.remove(MEMBER_TOKEN);
        editorId.commit();
        editorId.putString(MEMBER_TOKEN, value);
        editorId.commit();
    }

    public String getEmail()
    {
        return mLoginStatusPrefs.getString(MEMBER_EMAIL, null);
    }

    public void setEmail(String email)
    {
        SharedPreferences.Editor editorId = mLoginStatusPrefs.edit();
        editorId.remove(MEMBER_EMAIL);
        editorId.commit();
        editorId.putString(MEMBER_EMAIL, email);
        editorId.commit();
    }

    public void setCarData(WebServiceDO.CarDO cdo)
    {
        if(gson == null) gson = new Gson();
        String strData = gson.toJson(cdo);
        SharedPreferences.Editor editorId = mLoginStatusPrefs.edit();
        // The login mode picks the key: "offline" writes OffLine_CAR_DATA, and any other value
        // writes CAR_DATA.
        if(mLoginStatusPrefs.getString(Login_Mode,null).equals("offline")){
            editorId.remove(OffLine_CAR_DATA);
            editorId.commit();
            editorId.putString(OffLine_CAR_DATA, strData);
            editorId.commit();
        }
        else {
            editorId.remove(CAR_DATA);
            editorId.commit();
            editorId.putString(CAR_DATA, strData);
            editorId.commit();
        }
    }
    /**
     * Writes OffLine_CAR_DATA whatever the login mode is, unlike setCarData.
     */
    public void setOffLineCarData(WebServiceDO.CarDO cdo)
    {
        if(gson == null) gson = new Gson();
        String strData = gson.toJson(cdo);
        SharedPreferences.Editor editorId = mLoginStatusPrefs.edit();

            editorId.remove(OffLine_CAR_DATA);
            editorId.commit();
            editorId.putString(OffLine_CAR_DATA, strData);
            editorId.commit();

    }



    public void setRecordIntervalTime(int iInterval)
    {
        SharedPreferences.Editor editorId = mLoginStatusPrefs.edit();
        // Stored under the offline or online interval key, chosen by the login mode.
        if(mLoginStatusPrefs.getString(Login_Mode,null).equals("offline")){
            editorId.remove(OffLine_RECORD_INTERVAL);
            editorId.commit();
            editorId.putInt(OffLine_RECORD_INTERVAL, iInterval);
            editorId.commit();
        }
        else {
            editorId.remove(RECORD_INTERVAL);
            editorId.commit();
            editorId.putInt(RECORD_INTERVAL, iInterval);
            editorId.commit();
        }

    }

    public int getRecordIntervalTime()
    {
        // Falls back to 120 when nothing is stored for the current mode; for example, after
        // setRecordIntervalTime(60) in offline mode, switching to online returns 120 until an
        // online value is set.
        if(mLoginStatusPrefs.getString(Login_Mode,null).equals("offline"))
        return mLoginStatusPrefs.getInt(OffLine_RECORD_INTERVAL, 120);
        else return mLoginStatusPrefs.getInt(RECORD_INTERVAL, 120);
    }


    /**
     * Reads and rewrites the whole list: it parses the stored list for the current mode, appends
     * the element, stamps DataVersion with the current epoch milliseconds, and saves through
     * setCarData, which chooses the same key by login mode. If an exception is thrown before
     * setCarData runs, it is printed and nothing is written.
     */
    public void addCarData(WebServiceDO.CarElementDO cedo)
    {
        try
        {
            String strData = gson.toJson(cedo);

            if(mLoginStatusPrefs.getString(Login_Mode,null).equals("offline")){
                WebserviceParser parser = new WebserviceParser();
                WebServiceDO.CarDO cdo = parser.parserCarList(mLoginStatusPrefs.getString(OffLine_CAR_DATA, null));
                cdo.ResponseData.CarList.add(cedo);
                Calendar calendar = Calendar.getInstance();
                cdo.ResponseData.DataVersion = calendar.getTimeInMillis();
                setCarData(cdo);
            }
            else {
                WebserviceParser parser = new WebserviceParser();
                WebServiceDO.CarDO cdo = parser.parserCarList(mLoginStatusPrefs.getString(CAR_DATA, null));
                cdo.ResponseData.CarList.add(cedo);
                Calendar calendar = Calendar.getInstance();
                cdo.ResponseData.DataVersion = calendar.getTimeInMillis();
                setCarData(cdo);
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the parsed list for the current login mode, or null if reading or parsing throws.
     */
    public WebServiceDO.CarDO getCarData()
    {
        WebServiceDO.CarDO cdo = null;
        try
        {
            String strCarList;
            if(mLoginStatusPrefs.getString(Login_Mode,null).equals("offline")) {
                strCarList = mLoginStatusPrefs.getString(OffLine_CAR_DATA, null);
            }


            else
                strCarList = mLoginStatusPrefs.getString(CAR_DATA, null);

            WebserviceParser parser = new WebserviceParser();
            cdo = parser.parserCarList(strCarList);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return cdo;
    }

    /**
     * Ignores the login mode and reads only the offline list.
     */
    public WebServiceDO.CarDO getOffLineCarData()
    {
        WebServiceDO.CarDO cdo = null;
        try
        {
            String strCarList;

                strCarList = mLoginStatusPrefs.getString(OffLine_CAR_DATA, null);
            WebserviceParser parser = new WebserviceParser();
            cdo = parser.parserCarList(strCarList);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return cdo;
    }

    /**
     * Counts the entries in the offline list; returns 0 when the list is empty or when any step
     * throws.
     */
    public int GetOffCarCount()
    {

        try
        {
            WebServiceDO.CarDO cdo = null;
            WebserviceParser parser = new WebserviceParser();
            cdo = parser.parserCarList(mLoginStatusPrefs.getString(OffLine_CAR_DATA, null));
            int iCount = 0;
            if(cdo.ResponseData.CarList.size() > 0){

                iCount = cdo.ResponseData.CarList.size();
                return iCount;
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return 0;
    }


    /**
     * Removes the account fields plus the online car list and online monitored car in one commit.
     * The login mode, interval, offline data, alarm sounds, flags and scan entries are kept.
     */
    public void clearData()
    {
        SharedPreferences.Editor editorId = mLoginStatusPrefs.edit();
        editorId.remove(MEMBER_ID);
        editorId.remove(MEMBER_TOKEN);
        editorId.remove(MEMBER_EMAIL);
        editorId.remove(CAR_DATA);
        editorId.remove(MONITOR_CAR_DATA);
        editorId.commit();
    }

    /**
     * Removes only the account fields, so every car, monitor and interval value for both modes
     * stays stored.
     */
    public void clearOffLineData()
    {
        SharedPreferences.Editor editorId = mLoginStatusPrefs.edit();
        editorId.remove(MEMBER_ID);
        editorId.remove(MEMBER_TOKEN);
        editorId.remove(MEMBER_EMAIL);
        editorId.commit();
    }

    /**
     * 記錄車輛聲音提示設定
     */
    public void setVoiceHint(String strCarId, String strUri)
    {
        // The key is "Alarm-" followed by the car id, giving each car its own entry; for example,
        // car id 7 uses "Alarm-7".
        SharedPreferences.Editor editorId = mLoginStatusPrefs.edit();
        editorId.remove("Alarm-" + strCarId);
        editorId.commit();
        editorId.putString("Alarm-" + strCarId, strUri);
        editorId.commit();
    }
    public String getVoice(String strCarId)
    {
        // Reads the same per-car key and returns null if no sound was set.
        return mLoginStatusPrefs.getString("Alarm-"+ strCarId, null);
    }

    public void setMonitorCarData(WebServiceDO.CarElementDO cedo)
    {
        // Before saving, each tire has IsStatusNormal cleared and TimeInMillion zeroed, so a
        // reloaded monitor car starts with no readings. This also changes the caller's tire
        // objects. A null element skips the reset and is stored as the JSON text null.
        if(cedo != null){
            for(WebServiceDO.TireElementDO tedo : cedo.TireList){
                tedo.IsStatusNormal = false;
                tedo.TimeInMillion = 0;
            }
        }
        String strData = gson.toJson(cedo);
        SharedPreferences.Editor editorId = mLoginStatusPrefs.edit();
        // The key is chosen by login mode, in the same way as setCarData.
        if(mLoginStatusPrefs.getString(Login_Mode,null).equals("offline"))
        {
            editorId.remove(OffLine_MONITOR_CAR_DATA);
            editorId.commit();
            editorId.putString(OffLine_MONITOR_CAR_DATA, strData);
            editorId.commit();
        }
        else {
            editorId.remove(MONITOR_CAR_DATA);
            editorId.commit();
            editorId.putString(MONITOR_CAR_DATA, strData);
            editorId.commit();
        }
    }

    /**
     * Parses the monitored car for the current login mode; returns null if reading or parsing
     * throws.
     */
    public WebServiceDO.CarElementDO getMonitorCarData()
    {
        WebServiceDO.CarElementDO cedo = null;
        try
        {
            if(mLoginStatusPrefs.getString(Login_Mode,null).equals("offline")){
                WebserviceParser parser = new WebserviceParser();
                cedo = parser.parserCarElement(mLoginStatusPrefs.getString(OffLine_MONITOR_CAR_DATA, null));
            }
            else {
                WebserviceParser parser = new WebserviceParser();
                cedo = parser.parserCarElement(mLoginStatusPrefs.getString(MONITOR_CAR_DATA, null));
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return cedo;
    }

    /**
     * 紀錄該Activity以顯示過動畫
     */
    public void setIllustrationEnable(String strId)
    {
        // The id itself is used as the key, so ids must not collide with the other keys in this
        // store.
        SharedPreferences.Editor editorId = mLoginStatusPrefs.edit();
        editorId.putBoolean(strId, true);
        editorId.commit();
    }

    public boolean getIllustrationStatus(String strId)
    {
        // Returns false when getInstance has not run yet or the id was never marked.
        if(mLoginStatusPrefs != null)
            return mLoginStatusPrefs.getBoolean(strId, false);
        else return false;
    }

    /**
     * Stores the element's JSON under its Major value, one entry per sensor. A later reading with
     * the same Major overwrites it, and null input writes nothing.
     */
    public void setScanData(ScanDataDO.ElementDO doData){
        if(gson == null) gson = new Gson();
        if(doData!=null) {
            SharedPreferences.Editor editor = mLoginStatusPrefs.edit();

                editor.putString(doData.Major, gson.toJson(doData));

            editor.commit();
        }
    }

    /**
     * Looks up by the same Major key and returns null when nothing is stored.
     */
    public ScanDataDO.ElementDO getScanData(String strId){
        String strData = mLoginStatusPrefs.getString(strId, null);
        if(strData!=null){
            ScanDataDO.ElementDO doData = gson.fromJson(strData, ScanDataDO.ElementDO.class);
            return doData;
        }

        return null;
    }

    /**
     * Deletes a scan entry by the key setScanData used, its Major.
     */
    public void removeScanData(String strId){
        SharedPreferences.Editor editor = mLoginStatusPrefs.edit();
        editor.remove(strId);
        editor.commit();
    }


    /**
     * Returns 0 until setScanTimer has stored a value.
     */
    public int getScanTimer(){

            return mLoginStatusPrefs.getInt(SCAN_TIMER, 0);


    }

    /**
     * Adds 300 to the stored value and wraps to 0 once the result passes 2000. The stored values
     * run 300, 600, and so on up to 1800; the next step gives 2100, which exceeds 2000, so 0 is
     * stored and returned.
     */
    public int setScanTimer(){
        int iMax = 2000;

            int iCurrent = mLoginStatusPrefs.getInt(SCAN_TIMER, 0);
            iCurrent += 300;

        SharedPreferences.Editor editor = mLoginStatusPrefs.edit();
        if(iCurrent>iMax) iCurrent = 0;
            editor.putInt(SCAN_TIMER, iCurrent);
        editor.commit();
        return iCurrent;
    }








}
