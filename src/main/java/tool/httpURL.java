/*
 * Performs a blocking HTTP GET with Apache HttpClient and returns the response body as a string,
 * or null on any failure. One timeout value bounds both connecting and socket reads, and a new
 * client is created and shut down on each call.
 */
package tool;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class httpURL {

	String TAG;
	public class Result{
		public static final int OK = 0;
		public static final int E_NETWORK = 1;
	}
	
	public String getResults(String URL,int LinkTimeMax_ms) {
		String URL_Results = null;
		if (URL != null) {
			HttpClient httpClient = new DefaultHttpClient();
			// For example, 5000 gives up after 5 s trying to connect, or after 5 s with no data
			// while reading.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), LinkTimeMax_ms);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), LinkTimeMax_ms);
			
			
			try {
				HttpGet httpRequest = new HttpGet(URL);

				HttpResponse httpResponse = httpClient.execute(httpRequest);

				/* 若状态码为200 ok */

				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					URL_Results = EntityUtils.toString(httpResponse.getEntity());
					

				} else {

					// Any status other than 200, including other 2xx codes, gives null.
					URL_Results = null;

				}

			} catch (Exception e) {
				Log.e(TAG, e.toString());
				URL_Results = null;
			} finally {
				// Runs after success and after failure, releasing the connections of this per-call
				// client.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return URL_Results;
		
	}
}
