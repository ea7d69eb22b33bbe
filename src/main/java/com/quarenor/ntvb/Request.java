package com.quarenor.ntvb;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the listings API or the app server: a GET without data, else a POST of the
 * data as JSON.
 */
public class Request {

	// The reply as a JSON array, or null when the request failed or the reply is not an array.
	public static JSONArray sendToURL(String url, JSONObject data) {
		String reply = send(url, data);
		if (reply == null) {
			return null;
		}
		try {
			// A reply that parses as a JSON object, not an array, also gives null here.
			return new JSONArray(reply);
		} catch (JSONException e) {
			Log.e("Request", "Reply from " + url + " is not an array " + e.toString());
			return null;
		}
	}

	// The reply as text, or "" when the request failed.
	public static String sendToURLReturnData(String url, Object data) {
		String reply = send(url, data);
		return reply == null ? "" : reply;
	}

	private static String send(String url, Object data) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Non-null data makes this a POST with a JSON body. Null data leaves it a plain GET.
			if (data != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(data.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// Any status outside 200-299 counts as a failure, and its body is not read.
			if (status < 200 || status >= 300) {
				Log.e("Request", url + " answered " + status);
				return null;
			}
			BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String reply = Globals.readAll(rd);
			rd.close();
			return reply;
		} catch (IOException e) {
			Log.e("Request", "Request to " + url + " failed " + e.toString());
			return null;
		} finally {
			// The connection is disconnected on every path: success, a bad status, or an
			// IOException.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
