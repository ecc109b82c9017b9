/*
 * Sends blocking GET and POST requests through URLConnection and returns the body and response
 * headers in an HttpResult. Both methods log and swallow every exception and hand back what was
 * gathered, so callers see empty header maps on failure. A failed GET leaves body null, and a
 * failed POST leaves it empty. Response lines are joined without their line breaks.
 */
package com.calrolix.SinisterPlanetAd;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class HttpRequest {

	public static HttpResult httpGet(String url)
	{
		String line = null;
		StringBuffer buffer = new StringBuffer();
		
		HttpResult result = new HttpResult();
		
		try {
			URL urlInstance = new URL(url);
			URLConnection urlConnection = urlInstance.openConnection();

			BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			while((line = in.readLine()) != null) {
				buffer.append(line);
			}

			result.body = buffer.toString();
			
			// Return response headers
			Iterator iterator = urlConnection.getHeaderFields().entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, List<String>> mapEntry = (Entry) iterator.next();
				
				// The status line has no header name
				if (mapEntry.getKey() == null) {
					continue;
				}
				
				// Each value is stored as the list's string form, so a header reads like
				// "[text/html]".
				result.headers.put(mapEntry.getKey(), mapEntry.getValue().toString());
				
				// The match is case sensitive, so only a key spelled exactly set-cookie is copied
				// into cookies.
				if (mapEntry.getKey().equals("set-cookie")) {
					result.cookies.put(mapEntry.getKey(), mapEntry.getValue().toString());
				}
			}

			return result;
		} catch(Exception ex) {
			Log.e("HttpRequest", ex.toString());
		}

		return result;
	}

	public static HttpResult httpPost(String url, String data) {
		String line = null;
		StringBuffer buffer = new StringBuffer();
		HttpResult result = new HttpResult();

		try {
			URL urlInstance = new URL(url);
			URLConnection urlConnection = urlInstance.openConnection();
			
			// Must be set before getOutputStream; on an HTTP connection it turns the request into
			// a POST.
			urlConnection.setDoOutput(true);

			OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
			writer.write(data);
			writer.flush();
			
			// Return response headers
			Iterator iterator = urlConnection.getHeaderFields().entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, List<String>> mapEntry = (Entry) iterator.next();
				Log.w("HEADER_KEY", mapEntry.getKey() + "");
				
				// The status line has no header name
				if (mapEntry.getKey() == null) {
					continue;
				}
				
				result.headers.put(mapEntry.getKey(), mapEntry.getValue().toString());
				
				if (mapEntry.getKey().equals("set-cookie")) {
					result.cookies.put(mapEntry.getKey(), mapEntry.getValue().toString());
				}
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			while((line = in.readLine()) != null) {
				buffer.append(line);
			}

			writer.close();
			in.close();

		} catch(Exception ex) {
			Log.e("HTTPRequest", ex.getMessage());
		}		

		result.body = buffer.toString();

		return result;

	}
}
