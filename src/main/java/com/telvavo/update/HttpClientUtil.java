/*
 * Sends a form-encoded POST and reduces the outcome to one string: the response body on status
 * 200, or one of the marker constants below. Each call builds its own client with 20-second
 * connect and read timeouts. It shuts that client's connection manager down before returning, so
 * no connection state carries over between calls.
 */
package com.telvavo.update;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
	/**
	 * Callers can tell these markers from a real body only by comparing the returned string
	 * against them.
	 */
	public static final String HTTP_ERROR = "http_error";
	public static final String CLIENT_ERROR = "client_error";
	public static final String SERVER_ERROR = "server_error";

	public static String postRequest(String url, Map<String, String> rawParams) {
		String result = null;
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		HttpClient client = new DefaultHttpClient(httpParameters);

		try {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			if (rawParams != null) {
				for (String key : rawParams.keySet()) {
					params.add(new BasicNameValuePair(key, rawParams.get(key)));
				}
			}
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			HttpResponse httpResponse = client.execute(post);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only 200 yields the body and only 500 yields SERVER_ERROR; any other status, such as
			// 404, leaves result null.
			if (statusCode == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			} else if (statusCode == 500) {
				result = SERVER_ERROR;
			}
		} catch (ConnectTimeoutException e) {
			return HTTP_ERROR;
		} catch (SocketTimeoutException e) {
			return HTTP_ERROR;
		} catch (ClientProtocolException e) {
			return CLIENT_ERROR;
		} catch (IOException e) {
			return HTTP_ERROR;
		} catch (Exception e) {
			return HTTP_ERROR;
		} finally {
			// Runs after success and after every early return from the catches, releasing the
			// client's connections.
			client.getConnectionManager().shutdown();
		}

		return result;
	}
}
