/*
 * Converts JSON reply strings into WebServiceDO response objects using a freshly built default
 * Gson. Each method creates an instance, then replaces it with the object Gson.fromJson returns.
 * Malformed JSON raises Gson's unchecked exceptions, not the declared JSONException, and
 * WebServiceConnect's catch-all turns them into ERROR_Parser.
 */
package com.zenmeno.tpms.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;

public class WebserviceParser {
    /**
     * Reads only ResponseCode and Message; Gson ignores any other keys, such as ResponseData.
     */
    public WebServiceDO.BaseDO parserBase(String JSONData) throws JSONException {

        Gson gson;
        GsonBuilder gsonb = new GsonBuilder();
        gson = gsonb.create();

        WebServiceDO wsdo = new WebServiceDO();
        // Created through an outer instance and then replaced by the fromJson result on the next
        // step.
        WebServiceDO.BaseDO chDO = wsdo.new BaseDO();


        chDO = gson.fromJson(JSONData, WebServiceDO.BaseDO.class);

        return chDO;
    }

    public  WebServiceDO.LoginDO parserMemberLogin(String JSONData) throws JSONException
    {
        Gson gson;
        GsonBuilder gsonb = new GsonBuilder();
        gson = gsonb.create();

        WebServiceDO wsdo = new WebServiceDO();
        WebServiceDO.LoginDO chDO = wsdo.new LoginDO();


        // The nested ResponseData object maps into LoginSubDO's LoginStatus, MemberId, Token and
        // Email.
        chDO = gson.fromJson(JSONData , WebServiceDO.LoginDO.class);

        return chDO;
    }

    public  WebServiceDO.CarDO parserCarList(String JSONData) throws JSONException
    {
        Gson gson;
        GsonBuilder gsonb = new GsonBuilder();
        gson = gsonb.create();

        WebServiceDO wsdo = new WebServiceDO();
        WebServiceDO.CarDO chDO = wsdo.new CarDO();


        // Each ResponseData.CarList entry becomes a CarElementDO, including its own TireList
        // array.
        chDO = gson.fromJson(JSONData , WebServiceDO.CarDO.class);

        return chDO;
    }

    /**
     * Parses a single car object with no ResponseCode envelope, shaped like one element of
     * CarList.
     */
    public WebServiceDO.CarElementDO parserCarElement(String JSONData) throws JSONException
    {

        Gson gson;
        GsonBuilder gsonb = new GsonBuilder();
        gson = gsonb.create();

        WebServiceDO wsdo = new WebServiceDO();
        WebServiceDO.CarElementDO chDO = wsdo.new CarElementDO();


        chDO = gson.fromJson(JSONData , WebServiceDO.CarElementDO.class);

        return chDO;

    }

    public WebServiceDO.SubmitDO parserSubmit(String JSONData) throws JSONException
    {
        Gson gson;
        GsonBuilder gsonb = new GsonBuilder();
        gson = gsonb.create();

        WebServiceDO wsdo = new WebServiceDO();
        WebServiceDO.SubmitDO chDO = wsdo.new SubmitDO();


        // Registration replies carry RegisterStatus inside ResponseData.
        chDO = gson.fromJson(JSONData , WebServiceDO.SubmitDO.class);

        return chDO;
    }
}
