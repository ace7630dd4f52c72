/*
 * Sends form-encoded POST requests to the API server and turns the replies into ApiResult objects.
 * Each public call first asks NetCheck whether a network is up. If none is, it returns
 * ERR_DISCONNECT_NETWORK without contacting the server. Otherwise it builds its parameter list,
 * hands it to postUrlContent and reads the returned body. postUrlContent owns the HTTP connection
 * and returns an empty string for any failure inside its request block, so callers treat an empty
 * body as the error signal.
 */
package com.brirovio.appbooknovel.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.weldaro.data.NoticeData;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Web call interface
 */
public class WebApi {
	
	public final static String ANDROID = "android";
	public final static String APP_VER = "1.1.00";
	
	public final static String NETWORK_DIS = "NetDis";
	
	private static final int CONNECTION_TIME_OUT = 10000;		//# network connectivity timeout (10 seconds)
	
	//// serverUrl----------------------------------------------------------//
	public final static String SERVER_URL  = "http://api.example/";
	public final static String SERVER_URL2 = "http://api.example";
	
	//// Util ---------------------------------------------------------------//
	/**
	 * network check
	 */
	public static class NetCheck {
	    public static final int NETWORK_DISCONNECTED = -1;
	    public static final int NETWORK_CONNECTED_3G = 0;
	    public static final int NETWORK_CONNECTED_WIFI = 1;
	    public static final int NETWORK_CONNECTED_ETC = 2;
	    
	    
	    /**
	     * Network status
	     */
		public static int NetStateCheck(Context context) {
			// Starts as NETWORK_DISCONNECTED, so the method returns -1 when there is no active
			// network or it is not connected.
			int nRet = NETWORK_DISCONNECTED;
			boolean bNet = false; 
			
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		    if (activeNetwork != null && activeNetwork.isConnected()) {
		    	bNet = true;
		    }
		    
		    if(bNet)
		    {
		    	int networkType = activeNetwork.getType();
	        	
		    	
		    	// Maps the connection type: TYPE_WIFI gives 1, TYPE_MOBILE gives 0, and any other
		    	// connected type gives 2.
		    	switch(networkType)
		    	{
		    	case ConnectivityManager.TYPE_WIFI:
		    		nRet = NETWORK_CONNECTED_WIFI;
		    		break;
		    		
		    	case ConnectivityManager.TYPE_MOBILE:
		    		nRet = NETWORK_CONNECTED_3G;
		    		break;
		    		
		    	default:
		    		nRet = NETWORK_CONNECTED_ETC;
		    		break;
		    	}
		    }
		    
		    return nRet;
		}
		
	}
	
	public static ApiResult insert_connect_history(Context context) throws Exception{
		ApiResult result = new ApiResult();
		
		String serverUrl = SERVER_URL + "?c=c_user2&m=insert_connect_history";
		
		if(WebApi.NetCheck.NetStateCheck(context) == WebApi.NetCheck.NETWORK_DISCONNECTED)
		{
			//# ERROR :: 네트워크 접속을 할 수 없음
			result.error_code = ApiResult.ERR_DISCONNECT_NETWORK;
			return result;
		}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
	
		// The reply body is not inspected, so this returns SUCCESS whenever the connectivity check
		// passes and no exception escapes postUrlContent.
		postUrlContent(serverUrl, params);
		
		result.sResult1 = ApiResult.SUCCESS;
		
		return result;
	}
	
	public static ApiResult get_notice(Context context, String np_id) throws Exception{
		ApiResult result = new ApiResult();
		
		String serverUrl = SERVER_URL + "?c=c_notice2&m=get_notice";
		
		if(WebApi.NetCheck.NetStateCheck(context) == WebApi.NetCheck.NETWORK_DISCONNECTED)
		{
			//# ERROR :: 네트워크 접속을 할 수 없음
			result.error_code = ApiResult.ERR_DISCONNECT_NETWORK;
			return result;
		}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("notice_id", np_id));
		
		String body_str = postUrlContent(serverUrl, params);
		
		// An empty body means postUrlContent failed or received non-JSON, so it is recorded as
		// ERR_JOSN and mObj1 stays null.
		if(body_str != null && !TextUtils.isEmpty(body_str)){
			JSONObject body = new JSONObject(body_str);
			
			NoticeData noticeData = new NoticeData();
			
			// optString and optBoolean tolerate missing keys, giving an empty string or the false
			// default instead of throwing.
			noticeData.notice_url 	= body.optString("notice_url");
			noticeData.msg			 	= body.optString("msg");
			noticeData.status		 		= body.optBoolean("status", false);
			noticeData.view				= body.optString("view");
		    result.mObj1 = noticeData;
		}else {
			result.error_code = ApiResult.ERR_JOSN;
		}
		
		return result;
	}
	
	public static ApiResult c_notice_insert_history(Context context, String notice_id) throws Exception{
		ApiResult result = new ApiResult();
		
		// The query string ends with an empty notice_id, while the actual id travels in the POST
		// body added below.
		String serverUrl = SERVER_URL + "?c=c_notice2&m=insert_history&notice_id=";
		
		if(WebApi.NetCheck.NetStateCheck(context) == WebApi.NetCheck.NETWORK_DISCONNECTED)
		{
			//# ERROR :: 네트워크 접속을 할 수 없음
			result.error_code = ApiResult.ERR_DISCONNECT_NETWORK;
			return result;
		}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("notice_id", notice_id));
	
		String body_str = postUrlContent(serverUrl,params);
		
		// Only emptiness decides the outcome here; error_code stays ERR_NONE for any non-empty
		// reply.
		if(body_str == null || TextUtils.isEmpty(body_str)){
			result.error_code = ApiResult.ERR_JOSN;
		}else {
			// only validates that the response is JSON
			new JSONObject(body_str);
		}
		
		return result;
	}
	
	////function protocol --------------------------------------------------//
	/**
	 * http Post send; returns the response body, or an empty string if the
	 * request fails or the response is not valid JSON
	 */
	protected static String postUrlContent(String url,
			ArrayList<NameValuePair> params) throws Exception {			
		// Building the URL and opening the connection sit outside the try block, so failures there
		// propagate as exceptions instead of yielding an empty body.
		URL urlObj = new URL(url);
		HttpURLConnection httpUrlCon = (HttpURLConnection) urlObj
				.openConnection();
		
		httpUrlCon.setDefaultUseCaches(false);

		httpUrlCon.setDoInput(true);

		httpUrlCon.setDoOutput(true);

		httpUrlCon.setRequestMethod("POST");

		
		// Bounds only connection setup, at 10 seconds.
		httpUrlCon.setConnectTimeout(CONNECTION_TIME_OUT);
		
		httpUrlCon.setRequestProperty("content-type","application/x-www-form-urlencoded");
		
	
		
		int i;
		String sendParam = "";
		// Each pair is prefixed with &, so notice_id 42 yields "&notice_id=42". Values pass
		// through Uri.encode, while names are sent as given.
		for (i = 0; i < params.size() ; i++) {
			sendParam += "&";
			sendParam += params.get(i).getName();
			sendParam += "=";
			sendParam += Uri.encode(params.get(i).getValue());
			
		}		
		Log.e("WebApi","sendParam = " + sendParam);
		
		String body = "";		

		try {
			PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(
					httpUrlCon.getOutputStream(), "UTF-8"));

			printWriter.write(sendParam);
			printWriter.flush();
			
			
			
			
			InputStream inputStream = httpUrlCon.getInputStream();
			InputStreamReader isw = new InputStreamReader(inputStream, "UTF-8");

			
			
			StringBuffer buffer = new StringBuffer();
			while (true) {
				// Reads up to 16K characters per pass and appends them until read returns -1 at
				// end of stream.
				char[] cbuff = new char[16*1024];
				i = isw.read(cbuff);
				if (i == -1)
					break;
				String strData = new String(cbuff, 0, i);
				buffer.append(strData);
			}
			
			if (isw != null)
				isw.close();
			if (printWriter != null)
				printWriter.close();
			if (inputStream != null)
				inputStream.close();
			
			body = buffer.toString();
			
			// Parses the body only to validate it; a parse failure jumps to the catch below, so
			// non-JSON replies also come back as an empty string.
			new JSONObject(body);
		
		} catch (Exception e) {
			body = "";
		}

		return body;			
	}
}
