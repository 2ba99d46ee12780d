/*
 * Sends form POSTs through one shared loopj client and file downloads through xUtils; the
 * callbacks supply the URL and receive the results. Each post overload flattens its map into
 * string form parameters, logs the request, and hands the callback's response handler to doPost,
 * which applies the timeouts and then posts. getInstance lazily creates the single manager, and
 * that manager holds the client.
 */
package cn.teldevio.project.request;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.util.HashMap;

/**
 * 网络请求管理器
 */
public class RFRequestManager {

	private static RFRequestManager requestManager;
	private AsyncHttpClient httpClient = new AsyncHttpClient() {
		// Each request gets its own context over the shared one: overlapping requests must not
		// read each other's connection from it.
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	public static RFRequestManager getInstance() {
		if (null == requestManager) {

			requestManager = new RFRequestManager();
		}
		return requestManager;
	}

	private void doPost(String url, RequestParams params,
			RFLibRequestCallBack rfRequestCallBack) {
		// Both timeouts are 25000 milliseconds. They are set on the shared client before every
		// post, so they also apply to all later requests.
		httpClient.setConnectTimeout(25000);
		httpClient.setTimeout(25000);
		
		
		
		httpClient.post(url, params, rfRequestCallBack.getCallBack());
	}

	public void post(HashMap<String, Object> map,
			RFLibRequestCallBack rfRequestCallBack) {

		String url = rfRequestCallBack.getRequestUrl();
		
		printfRequestParams("POST", url, map);

		// With a null map, params stays null and is passed to the client that way.
		RequestParams params = null;
		if (null != map) {
			params = new RequestParams();
			for (String key : map.keySet()) {
				// Each value goes through String.valueOf, so a null value is sent as the text
				// "null" and numbers in decimal form; for example, 5 becomes "5".
				params.put(key, String.valueOf(map.get(key)));
			}
		}

		doPost(url, params, rfRequestCallBack);
	}

	public void post(HashMap<String, Object> map,RFLibRequestCallBack rfRequestCallBack,String access_token){
		
		String url=rfRequestCallBack.getRequestUrl();
		// Appending with "&" assumes the URL already has a query string; for example, "api?a=1"
		// becomes "api?a=1&ACCESS_TOKEN=t".
		url += "&ACCESS_TOKEN=" + access_token;
		
		// the logged URL leaves out the access token
		printfRequestParams("POST", rfRequestCallBack.getRequestUrl(), map);
		
		RequestParams params = null;
		if (null != map) {
			params = new RequestParams();
			for (String key : map.keySet()) {
				params.put(key, String.valueOf(map.get(key)));
			}
		}
		doPost(url, params, rfRequestCallBack);
	}

	public void post(HashMap<String, Object> map,RFLibRequestCallBack rfRequestCallBack,String access_token, boolean IsDaXie) {

		String url=rfRequestCallBack.getRequestUrl();
		// The token is appended as in the overload above.
		url += "&ACCESS_TOKEN=" + access_token;

		// the logged URL leaves out the access token
		printfRequestParams("POST", rfRequestCallBack.getRequestUrl(), map);
		
		RequestParams params = null;
		if (null != map) {
			params = new RequestParams();
			for (String key : map.keySet()) {
				params.put(key, String.valueOf(map.get(key)));
			}
		}

		doPost(url, params, rfRequestCallBack);
	}
	
	/**
	 * Each call builds its own HttpUtils and starts the download at once, using the callback's
	 * current URL and target path; the handler for that task is returned.
	 */
	public HttpHandler<File> download(RFRequestDownloadCallBack downloadCallBack) {

		String url=downloadCallBack.getRequestUrl();
		String target=downloadCallBack.getTargetPath();
		
		HttpUtils httpUtils = new HttpUtils();
		HttpHandler<File> handler = httpUtils.download(url, target,
				downloadCallBack.getCallBack());
		
		return handler;
	}
	
	
	/**
	 * Logs the method, the URL and each parameter under the tag "CoCar", converting each value
	 * with String.valueOf just as the form fields are converted.
	 */
	private void printfRequestParams(String method, String url, HashMap<String, Object> map) {
		Log.i("CoCar", " ");
		Log.d("CoCar", "**************************************");
		Log.d("CoCar", method + "  Request URL: " + url);
		if (null != map) {
			Log.d("CoCar", "Request Params: ");
			for (String key : map.keySet()) {
				Log.d("CoCar", key + "  :  " + String.valueOf(map.get(key)));
			}
		} else {
			Log.d("CoCar", "no request params");
		}
		Log.d("CoCar", "**************************************");
		Log.i("CoCar", " ");
	}
}
