/*
 * Runs one web-service call off the UI thread and hands the result back to the caller's Handler as
 * an android.os.Message. A constructor stores the context and handler, plus optional progress text
 * or a progress view, and checks connectivity right away; three of the constructors skip that
 * check when the stored login mode is "offline". onPreExecute shows a ProgressDialog or makes the
 * supplied view visible. doInBackground sends the request described by the first WebServiceFuncDO,
 * sets msg.what to one of the status constants and puts the object that WebserviceParser produces
 * in msg.obj. onPostExecute then dismisses the dialog and passes the message to the handler.
 */
package com.zenmeno.tpms.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zenmeno.tpms.app.MainActivity;
import com.zenmeno.tpms.app.R;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Task input is the request description, no progress values are published, and the result is the
 * Message passed to the handler.
 */
public class WebServiceConnect extends  AsyncTask<WebServiceDO.WebServiceFuncDO, Void, Message> {
    /**
     * Log tag used when the reply length is logged.
     */
    private String JSON_RETURN_DATA = "JSON's Data";
    private Context context;
    private Handler handler;
    private ProgressDialog pdProgress;
    /**
     * Stays false unless a connectivity check succeeds, so offline login mode or no network sends
     * doInBackground down the no-request branch.
     */
    private boolean isConnect = false;
    private boolean isShowProgress  = true;
    private String PrgressDesc = "取得資料中...";
    /**
     * Status codes placed in msg.what; handlers compare against these to tell failure from
     * success.
     */
    public static int ERROR_HTTP = 1;
    public static int ERROR_Parser = 2;
    public static int SUCCESS_GET_HTTP_DATA = 3;
    public static int SUCCESS_GET_STORE_DATA = 4;

    /**
     * Leaves context and handler null, so no dialog is shown, nothing is dispatched, and isConnect
     * stays false.
     */
    public WebServiceConnect(){}

    public MainActivity mActivity;
    private View ProgressView;

    /**
     * Shows the progress dialog with the default description text.
     */
    public WebServiceConnect(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        ReadStoreManager rsm   = ReadStoreManager.getInstance(mActivity);
        // Connectivity is sampled here, at construction, not when execute runs; a failed check
        // also shows a toast.
        if (!rsm.getLoginMode().equals("offline")) {
            isConnect = checkNetworkStatus();
        }
    }

    /**
     * @param context
     * @param handler
     * @param isShowProgress
     * @param PrgressDesc
     */
    public WebServiceConnect(Context context, Handler handler, boolean isShowProgress, String PrgressDesc){
        this.context = context;
        this.handler = handler;
        this.isShowProgress = isShowProgress;
        this.PrgressDesc = PrgressDesc;
        ReadStoreManager rsm   = ReadStoreManager.getInstance(mActivity);
        if (!rsm.getLoginMode().equals("offline")) {
            isConnect = checkNetworkStatus();
        }
    }


    public WebServiceConnect(Context context, Handler handler, boolean isShowProgress) {
        this.context = context;
        this.handler = handler;
        this.isShowProgress = isShowProgress;
        ReadStoreManager rsm   = ReadStoreManager.getInstance(mActivity);
        if (!rsm.getLoginMode().equals("offline")) {
            isConnect = checkNetworkStatus();
        }
    }

    /**
     * Uses a caller-supplied view instead of a dialog and checks the network regardless of login
     * mode.
     */
    public WebServiceConnect(Context context, Handler handler, View ProgressView) {
        this.context = context;
        this.handler = handler;
        this.ProgressView = ProgressView;
        this.isShowProgress = false;
        isConnect = checkNetworkStatus();
    }



    @Override
    protected void onPostExecute(Message result) {
        super.onPostExecute(result);
        // pdProgress is null when isShowProgress was false or no context was given.
        if (pdProgress != null) {
            pdProgress.dismiss();
        }
        if (handler != null) {
            // dispatchMessage calls the handler's handleMessage directly on the UI thread instead
            // of queueing the message.
            handler.dispatchMessage(result);

        }
    }

    /**
     * 確認網路狀態
     *
     * @return
     */
    private boolean checkNetworkStatus(){
        // Reads the active network; if there is none or it is not connected, a long toast appears
        // and false is returned.
        boolean result = true;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if(info != null && info.isConnected()){
            result = true;
        }
        else{
            Toast.makeText(context, R.string.network_service_hint, Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // The dialog needs a context for both its title string and its window, so it is shown
            // only when both conditions hold.
            if (pdProgress == null && isShowProgress) {
                if (context != null) {
                    pdProgress = ProgressDialog.show(context, context.getString(R.string.process_dialog_title), PrgressDesc);
                }
            }
            if(ProgressView != null){
                ProgressView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            // Exceptions while showing progress are printed and swallowed so the request still
            // runs.
            ex.printStackTrace();
        }
    }

    @Override
    protected Message doInBackground(WebServiceDO.WebServiceFuncDO... params) {
        // Every path below sets msg.what: null body gives ERROR_HTTP, a body gives
        // SUCCESS_GET_HTTP_DATA, offline gives ERROR_HTTP, and any exception gives ERROR_Parser.
        // Only params[0] is read; an empty array throws and ends as ERROR_Parser.
        Message msg = new Message();
        String valueHttp;
        try {
            if(isConnect) {
                //region ------ HTTP Post --------

                HttpPost httpPost = new HttpPost(params[0].WebServiceUrl);

                //region ------ 設定參數 --------
                if (params[0].lstParams != null) {
                    // Form-encodes the pairs in UTF-8; for example Email=a@b and Language=1 become
                    // the body "Email=a%40b&Language=1".
                    httpPost.setEntity(new UrlEncodedFormEntity(params[0].lstParams, HTTP.UTF_8));
                }
                //endregion

                //region ------ 設定逾時時間 --------
                HttpParams httpParameters = new BasicHttpParams();
                // 30000 ms is 30 seconds for both connecting and reading; these parameters reach
                // only the DefaultHttpClient branch, not HttpWebRequest.
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                //endregion

                //region ------ Http回應 --------
                if (params[0].WebServiceMethod == 0) {
                    // GET 方式改用 HttpWebRequest 取得結果
                    HttpWebRequest webRequest = new HttpWebRequest(params[0].WebServiceUrl, params[0].lstParams);
                    // WebServiceMethod 0 takes this GET path with the same URL and parameter list;
                    // a null result becomes ERROR_HTTP below.
                    valueHttp = webRequest.getResponse();
                } else {
                    // 取得HttpClient 物件
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                    // The HTTP status code is not checked; whatever body comes back goes on to
                    // parsing.
                    BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httpPost);

                    HttpEntity httpEntity = httpResponse.getEntity();
                    // 接收資料編碼為utf-8
                    valueHttp = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                }
                // On ERROR_HTTP, msg.obj stays null.
                if (valueHttp == null) {
                    msg.what = ERROR_HTTP;
                } else {
                    msg.what = SUCCESS_GET_HTTP_DATA;
                    // 回應可能含有 Token，只記錄長度
                    Log.d(JSON_RETURN_DATA, "length=" + valueHttp.length());
                    //endregion

                    //region ------ 判斷解析類型 --------
                    switch (params[0].ParserType) {             //會員登入
                        case parser_Member_Login: {
                            msg.obj = new WebserviceParser().parserMemberLogin(valueHttp);
                            break;
                        }
                        //搜尋車輛
                        case parser_Car_List: {
                            msg.obj = new WebserviceParser().parserCarList(valueHttp);
                            break;
                        }
                        //個別車輛本地設定
                        case parser_Car_Setting: {
                            // Settings, image upload, password reset and all-car setting replies
                            // are read only as ResponseCode and Message.
                            msg.obj = new WebserviceParser().parserBase(valueHttp);
                            break;
                        }
                        //車輛上傳圖片
                        case parser_Upload_Image: {
                            msg.obj = new WebserviceParser().parserBase(valueHttp);
                            break;
                        }
                        //回傳值重設密碼
                        case parser_Member_Reset_Password: {
                            msg.obj = new WebserviceParser().parserBase(valueHttp);
                            break;
                        }
                        //註冊帳號
                        case parser_Member_Register: {
                            msg.obj = new WebserviceParser().parserSubmit(valueHttp);
                            break;
                        }
                        //所有車輛本地設定
                        case parser_All_Car_Setting: {
                            msg.obj = new WebserviceParser().parserBase(valueHttp);
                            break;
                        }
                        default: {
                            break;
                        }
                        //endregion
                    }
                }
            }else{
                // 未連線時，車輛清單回傳空清單
                switch (params[0].ParserType) {
                    case parser_Car_List: {
                        // Without a connection, a car-list request still yields a CarDO with an
                        // empty CarList and DataVersion 0 in msg.obj, even though msg.what is
                        // ERROR_HTTP.
                        valueHttp = "{'ResponseCode':200,'Message':'OK','ResponseData':{'CarList':[],'DataVersion':0}}";
                        msg.obj = new WebserviceParser().parserCarList(valueHttp);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // For every other parser type offline, obj stays null.
                msg.what = com.zenmeno.tpms.utility.WebServiceConnect.ERROR_HTTP;
            }
        } catch (Exception e) {
            // Network, timeout and JSON errors all end here, so they are reported as ERROR_Parser,
            // not ERROR_HTTP.
            msg.what = com.zenmeno.tpms.utility.WebServiceConnect.ERROR_Parser;
        }
        return msg;
    }
}
