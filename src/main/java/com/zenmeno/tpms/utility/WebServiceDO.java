/*
 * Data classes for the web-service layer. WebServiceFuncDO describes one request: its URL, form
 * parameters, method flag and which parser to apply. The other classes mirror JSON replies that
 * WebserviceParser fills by matching field names to JSON keys. All are non-static inner classes,
 * so callers create them through an outer instance, as in wsdo.new WebServiceFuncDO().
 */
package com.zenmeno.tpms.utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceDO implements Serializable {

    /**
     * WebServiceMethod 0 means GET through HttpWebRequest; any other value means POST through
     * HttpClient. lstParams starts empty, not null.
     */
    public class WebServiceFuncDO {
        public String FuncName;
        public String WebServiceUrl;
        public List<NameValuePair> lstParams = new ArrayList<NameValuePair>();
        public int WebServiceMethod = 0;
        public PARSER_TYPE ParserType;
    }


    /**
     * Chooses the branch in WebServiceConnect's parser switch; parser_None has no case, so its
     * result object stays null.
     */
    public enum PARSER_TYPE
    {
        //會員登入
        parser_Member_Login,
        //搜尋車輛
        parser_Car_List,
        //個別車輛本地設定
        parser_Car_Setting,
        //車輛上傳圖片
        parser_Upload_Image,
        //重設密碼
        parser_Member_Reset_Password,
        //註冊帳號
        parser_Member_Register,
        //所有車輛本地設定
        parser_All_Car_Setting,
        parser_None
    }

    /**
     * BaseDO
     */
    public class BaseDO implements Serializable{
        /**
         * Shared envelope of every reply; field names must match the JSON keys exactly because
         * default Gson naming is used.
         */
        public int ResponseCode;
        public String Message;
    }


    /**
     * LoginDO
     */
    public class LoginDO extends BaseDO implements Serializable{
        public LoginSubDO ResponseData;

        public class LoginSubDO{
            public int LoginStatus;
            public String MemberId;
            public String Token;
            public String Email;
        }
    }

    /**
     * CarDO
     */
    public class CarDO extends BaseDO implements Serializable{
        public CarSubDO ResponseData;

        public class CarSubDO implements Serializable{
            public List<CarElementDO> CarList = new ArrayList<CarElementDO>();
            /**
             * Sent back as a decimal string by sendAllCarSetting; the offline reply sets it to 0.
             */
            public long DataVersion;
        }
    }

    public class CarElementDO implements Serializable{
        public String CarId;
        public String Marque;
        public String Ring;
        public double CarType;
        public String Brand;
        public String Picture;
        public String DeviceId;
        /**
         * These initial values hold for instances created with new; the units are integer codes
         * interpreted elsewhere.
         */
        public int TirePressureUnit = 2;
        public int TemperatureUnit = 1;
        public boolean AlertStatus = false;
        public float FrontTireMinPressure = 180;
        public float FrontTireMaxPressure= 300;
        public float FrontTemperature= 80;
        public float RearTireMinPressure= 180;
        public float RearTireMaxPressure= 300;
        public float RearTemperature= 80;
        public List<TireElementDO> TireList = new ArrayList<TireElementDO>();
    }

    public class TireElementDO implements Serializable{
        public int Location;
        public long TimeInMillion;
        public String SerialNumber;
        public int TireType = 1;
        public boolean IsStatusNormal = false;
    }

    /**
     * SubmitDO
     */
    public class SubmitDO extends BaseDO implements Serializable{
        public SubmitSubDO ResponseData;

        public class SubmitSubDO implements Serializable{
            public int RegisterStatus;
        }
    }
}
