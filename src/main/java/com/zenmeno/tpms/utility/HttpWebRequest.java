package com.zenmeno.tpms.utility;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * GET 方式呼叫 Web Service
 */
public class HttpWebRequest {
	private String mUrl;
	private List<NameValuePair> mParams;

	public HttpWebRequest(String url, List<NameValuePair> params) {
		mUrl = url;
		mParams = params;
	}

	/**
	 * @return the body of a GET of the url with the params as its query, or null on failure
	 */
	public String getResponse() {
		String strUrl = mUrl;
		if (mParams != null && mParams.size() > 0) {
			strUrl += (strUrl.contains("?") ? "&" : "?") + URLEncodedUtils.format(mParams, HTTP.UTF_8);
		}
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(strUrl));
			int iStatus = httpResponse.getStatusLine().getStatusCode();
			String strBody = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			if (iStatus >= 200 && iStatus < 300) {
				return strBody;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
