/*
 * Sends a JSON object in a POST as a form-style "json=" body and returns the response text for
 * HTTP 200, or null for any other status. Network errors propagate as IOException.
 */
package com.galnovik.camera.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class JsonHttpPoster {

	public static String postJson(String url, JSONObject params)
			throws IOException {

		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

			StringBuffer paramsBuffer = new StringBuffer();
			paramsBuffer.append("json=").append(params.toString());

			OutputStream out = conn.getOutputStream();
			// getBytes uses the platform default charset, while the reply is decoded as UTF-8.
			out.write(paramsBuffer.toString().getBytes());
			out.flush();
			out.close();

			if (conn.getResponseCode() == 200) {
				StringBuffer response = new StringBuffer();
				InputStream in = conn.getInputStream();
				BufferedReader read = new BufferedReader(new InputStreamReader(in,
						"UTF-8"));
				String valueString = null;
				while ((valueString = read.readLine()) != null) {
					response.append(valueString).append("\n");
				}
				// Lines are rejoined with newlines and trimmed, so the original line endings and
				// outer whitespace aren't kept exactly.
				return response.toString().trim();
			}
			return null;
		} finally {
			conn.disconnect();
		}

	}
}
