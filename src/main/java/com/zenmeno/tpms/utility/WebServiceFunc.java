/*
 * Offers one public method per server operation, each of which builds a request and starts it.
 * Each method creates a fresh WebServiceConnect bound to the caller's handler, then fills a
 * WebServiceFuncDO with a URL from GlobalParams, a parser type and form parameters. Calling
 * execute returns at once; the result arrives later on the handler, with msg.what holding a
 * WebServiceConnect status code and msg.obj holding the parsed reply. Creating a new task per call
 * keeps to AsyncTask's rule that a task runs only once. Every method uses method 1 (POST) except
 * valdateEmail, which uses 0.
 */
package com.zenmeno.tpms.utility;

import android.content.Context;
import android.os.Handler;

import com.zenmeno.tpms.app.GlobalParams;
import com.zenmeno.tpms.app.R;

import org.apache.http.message.BasicNameValuePair;

public class WebServiceFunc {
    /**
     * (一般)登入帳號
     *
     * @param context
     * @param handler
     * @param Email
     * @param Password
     * @param RegisterFrom
     * @param Language
     */
    public void login(Context context, Handler handler, String Email, String Password, String RegisterFrom, String Language) {
        // The network check happens in this constructor, so the no-network toast appears before
        // execute is called.
        WebServiceConnect wsc = new WebServiceConnect(context, handler, true, context.getString(R.string.get_data));
        WebServiceDO wsdo = new WebServiceDO();

        // WebServiceFuncDO is an inner class, so it needs the outer wsdo instance to be created.
        WebServiceDO.WebServiceFuncDO wscWSFuncDO = wsdo.new WebServiceFuncDO();

        wscWSFuncDO.FuncName = "MemberLogin";
        wscWSFuncDO.WebServiceMethod = 1;
        wscWSFuncDO.ParserType = WebServiceDO.PARSER_TYPE.parser_Member_Login;

        String url;
        url= GlobalParams.URL_MEMBER_LOGIN;
        wscWSFuncDO.WebServiceUrl = url;

        // Keys must match the server's form field names; the pairs are encoded in the order they
        // are added.
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Email", Email));
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Password", Password));
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("RegisterFrom", RegisterFrom));
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Language", Language));

        wsc.execute(wscWSFuncDO);
    }

    /**
     * (三方)登入帳號
     *
     * @param context
     * @param handler
     * @param strMemberId
     * @param strToken
     */
    public void loginByMemberId(Context context, Handler handler, String strMemberId, String strToken) {
        // Uses the same endpoint as login but sends MemberId and Token instead of email and
        // password.
        WebServiceConnect wsc = new WebServiceConnect(context, handler, true, context.getString(R.string.get_data));
        WebServiceDO wsdo = new WebServiceDO();
        WebServiceDO.WebServiceFuncDO wscWSFuncDO = wsdo.new WebServiceFuncDO();

        wscWSFuncDO.FuncName = "MemberLogin";
        wscWSFuncDO.WebServiceMethod = 1;
        wscWSFuncDO.ParserType = WebServiceDO.PARSER_TYPE.parser_Member_Login;

        String url;
        url= GlobalParams.URL_MEMBER_LOGIN;
        wscWSFuncDO.WebServiceUrl = url;


        wscWSFuncDO.lstParams.add(new BasicNameValuePair("MemberId", strMemberId));
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Token", strToken));
        wsc.execute(wscWSFuncDO);
    }

    /**
     * (三方)登入帳號
     *
     * @param context
     * @param handler
     * @param Email
     * @param SocialId
     * @param RegisterFrom
     * @param Language
     */
    public void loginBySocial(Context context, Handler handler, String Email, String SocialId, int RegisterFrom, int Language) {
        WebServiceConnect wsc = new WebServiceConnect(context, handler, true, context.getString(R.string.get_data));
        WebServiceDO wsdo = new WebServiceDO();
        WebServiceDO.WebServiceFuncDO wscWSFuncDO = wsdo.new WebServiceFuncDO();

        wscWSFuncDO.FuncName = "MemberLogin";
        wscWSFuncDO.WebServiceMethod = 1;
        wscWSFuncDO.ParserType = WebServiceDO.PARSER_TYPE.parser_Member_Login;

        String url;
        url= GlobalParams.URL_MEMBER_LOGIN;
        wscWSFuncDO.WebServiceUrl = url;


        // SocialId is always sent; the Email pair is left out entirely when it is null.
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("SocialId", SocialId));

        //Email可能為空值
        if (Email != null){
            wscWSFuncDO.lstParams.add(new BasicNameValuePair("Email", Email));
        }

        // Integer arguments are sent as decimal strings, so 2 becomes "2".
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("RegisterFrom", String.valueOf(RegisterFrom)));
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Language", String.valueOf(Language)));
        wsc.execute(wscWSFuncDO);
    }

    /**
     * 取得所有車
     *
     * @param context
     * @param handler
     * @param Email
     * @param Language
     */

    public void getCarList(Context context, Handler handler, String Email, int Language) {
        // parser_Car_List is the only type that gets an empty car list back when there is no
        // connection.
        WebServiceConnect wsc = new WebServiceConnect(context, handler, true, context.getString(R.string.get_data));
        WebServiceDO wsdo = new WebServiceDO();
        WebServiceDO.WebServiceFuncDO wscWSFuncDO = wsdo.new WebServiceFuncDO();

        wscWSFuncDO.FuncName = "CarList";
        wscWSFuncDO.WebServiceMethod = 1;
        wscWSFuncDO.ParserType = WebServiceDO.PARSER_TYPE.parser_Car_List;

        String url;
        url= GlobalParams.URL_CAR_LIST;

        wscWSFuncDO.WebServiceUrl = url;


        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Email", Email));
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Language", String.valueOf(Language)));

        wsc.execute(wscWSFuncDO);
    }


    /**
     * 上傳資料(圖片上傳)
     *
     * @param context
     * @param handler
     * @param CarId
     * @param ImageBase64
     * @param Language
     * @param Email
     */
    public void uploadCarImage(Context context, Handler handler, String CarId, String ImageBase64, String Language, String Email) {
        // Shows the progress dialog with the upload_photo text; resetPassowrd and registerMember
        // use the same text.
        WebServiceConnect wsc = new WebServiceConnect(context, handler, true, context.getString(R.string.upload_photo));
        WebServiceDO wsdo = new WebServiceDO();

        WebServiceDO.WebServiceFuncDO wscWSFuncDO = wsdo.new WebServiceFuncDO();
        wscWSFuncDO.FuncName = "UploadImage";
        wscWSFuncDO.WebServiceMethod = 1;
        wscWSFuncDO.ParserType = WebServiceDO.PARSER_TYPE.parser_Upload_Image;

        String url;
        url= GlobalParams.URL_UPLOAD_IMAGE;

        wscWSFuncDO.WebServiceUrl = url;

        wscWSFuncDO.lstParams.add(new BasicNameValuePair("CarId", CarId));
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Email", Email));
        // The Base64 image text is URL-encoded again inside the form body.
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("ImageBase64", ImageBase64));
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Language", Language));


        wsc.execute(wscWSFuncDO);
    }

    /**
     * 重設密碼
     *
     * @param context
     * @param handler
     * @param Email
     * @param Language
     */
    public void resetPassowrd(Context context, Handler handler, String Email, String Language) {
        WebServiceConnect wsc = new WebServiceConnect(context, handler, true, context.getString(R.string.upload_photo));
        WebServiceDO wsdo = new WebServiceDO();

        WebServiceDO.WebServiceFuncDO wscWSFuncDO = wsdo.new WebServiceFuncDO();
        wscWSFuncDO.FuncName = "MemberResetPassord";
        wscWSFuncDO.WebServiceMethod = 1;
        wscWSFuncDO.ParserType = WebServiceDO.PARSER_TYPE.parser_Member_Reset_Password;

        String url;
        url= GlobalParams.URL_MEMBER_RESET_PASSWORD;

        wscWSFuncDO.WebServiceUrl = url;

        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Email", Email));
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Language", Language));

        wsc.execute(wscWSFuncDO);
    }


    /**
     * 建立會員
     *
     * @param context
     * @param handler
     * @param Email
     * @param Password
     * @param Language
     */
    public void registerMember(Context context, Handler handler, String Email, String Password, String Language) {
        WebServiceConnect wsc = new WebServiceConnect(context, handler, true, context.getString(R.string.upload_photo));
        WebServiceDO wsdo = new WebServiceDO();

        WebServiceDO.WebServiceFuncDO wscWSFuncDO = wsdo.new WebServiceFuncDO();
        wscWSFuncDO.FuncName = "MemberRegister";
        wscWSFuncDO.WebServiceMethod = 1;
        wscWSFuncDO.ParserType = WebServiceDO.PARSER_TYPE.parser_Member_Register;
        String url = GlobalParams.URL_MEMBER_REGISTER;
        wscWSFuncDO.WebServiceUrl = url;
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Email", Email));
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Password", Password));
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Language", Language));
        wsc.execute(wscWSFuncDO);
    }

    /**
     * 所有資料上傳至server
     *
     * @param context
     * @param handler
     * @param Email
     * @param DataVersion
     * @param Language
     * @param AllCarJson
     */
    public void sendAllCarSetting(Context context, Handler handler, String Email, long DataVersion, String Language, String AllCarJson) {
        //無訊息通知
        WebServiceConnect wsc = new WebServiceConnect(context, handler, false, context.getString(R.string.upload_photo));
        WebServiceDO wsdo = new WebServiceDO();

        WebServiceDO.WebServiceFuncDO wscWSFuncDO = wsdo.new WebServiceFuncDO();
        wscWSFuncDO.FuncName = "AllCarSetting";
        wscWSFuncDO.WebServiceMethod = 1;
        wscWSFuncDO.ParserType = WebServiceDO.PARSER_TYPE.parser_All_Car_Setting;

        String url =GlobalParams.URL_ALL_CAR_SETTING;
        wscWSFuncDO.WebServiceUrl = url;

        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Email", Email));

        // DataVersion is a long sent as text, so 12 becomes "12"; FormatVersion comes from
        // GlobalParams.
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("FormatVersion", GlobalParams.FORMAT_VERSION));
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("DataVersion", String.valueOf(DataVersion)));
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("Language", Language));
        wscWSFuncDO.lstParams.add(new BasicNameValuePair("AllCarJson", AllCarJson));

        wsc.execute(wscWSFuncDO);
    }


    /**
     * 驗證email正確性
     */
    public void valdateEmail(Context context, Handler handler, String strUrl) {
        // The dialog still opens, showing its title with an empty message.
        WebServiceConnect wsc = new WebServiceConnect(context, handler, true, "");
        WebServiceDO wsdo = new WebServiceDO();

        WebServiceDO.WebServiceFuncDO wscWSFuncDO = wsdo.new WebServiceFuncDO();
        // FuncName is not read anywhere in WebServiceConnect's request path, so this label does
        // not affect the call.
        wscWSFuncDO.FuncName = "AllCarSetting";
        wscWSFuncDO.WebServiceMethod = 0;
        // With parser_None, msg.obj stays null and only msg.what reports the outcome; no
        // parameters are added, so an empty list is passed to HttpWebRequest.
        wscWSFuncDO.ParserType = WebServiceDO.PARSER_TYPE.parser_None;
        wscWSFuncDO.WebServiceUrl = strUrl;
        wsc.execute(wscWSFuncDO);
    }
}
