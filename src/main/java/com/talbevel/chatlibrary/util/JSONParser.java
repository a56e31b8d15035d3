/*
 * Sends a POST request with a JSON body over HttpURLConnection and returns the status code and
 * response text together. Each call builds its own CookieManager and installs it as the
 * process-wide cookie handler before opening the connection, and any Set-Cookie headers in the
 * reply are added to that store.
 */
package com.talbevel.chatlibrary.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class JSONParser {


	// constructor
	public JSONParser() {
	}

	// posts the JSON body to the url and returns the response code and body
	public String[] postJson(String url, String params) throws IOException {

		// setDefault is global, so this handler serves every later HttpURLConnection in the
		// process until another call replaces it.
		CookieManager cookieManager = new CookieManager();
		CookieHandler.setDefault(cookieManager);
		URL urlToRequest;
		String[] result = new String[2];
		urlToRequest = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) urlToRequest.openConnection();
		if (cookieManager.getCookieStore().getCookies().size() > 0) {
			connection.setRequestProperty("Cookie",
					TextUtils.join(",", cookieManager.getCookieStore().getCookies()));
		}
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		// The declared length is the byte count in the default charset, which matches what the
		// PrintWriter writes, since it also encodes with the default charset.
		connection.setFixedLengthStreamingMode(params.getBytes().length);

		// Connecting gives up after 10,000 ms; the value must be set before the connection opens,
		// which happens at getOutputStream below.
		connection.setConnectTimeout(10000);
		PrintWriter out = new PrintWriter(connection.getOutputStream());
		out.print(params);
		out.close();

		connection.connect();

		// save cookie in application
		Map<String, List<String>> headerFields = connection.getHeaderFields();
		// A cookie that fails to parse ends the loop and is printed; the request still completes.
		try {
			List<String> cookiesHeader = headerFields.get("Set-Cookie");
			if (cookiesHeader != null) {
				for (String cookie : cookiesHeader) {
					cookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String resultString = "";
		InputStream responseStream = null;
		// read the response body
		try {
			// getInputStream throws for error statuses such as 404 or 500, so the body then stays
			// "" with only a log entry, while result[0] still reports the code.
			responseStream = new BufferedInputStream(connection.getInputStream());

			BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing newline, so a non-empty body ends with "\n".
				sb.append(line + "\n");
			}

			responseStream.close();
			resultString = sb.toString();

		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
		} finally {
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			// result[0] holds the HTTP status as text, such as "200", and result[1] the body; the
			// connection is released even if reading the code throws.
			result[0] = String.valueOf(connection.getResponseCode());
		} finally {
			connection.disconnect();
		}
		result[1] = resultString;
		return result;
	}
}
