/*
 * Holds service URL constants and shared helpers that fetch JSON over HTTP and convert timestamps.
 * CheckServer may switch the mutable URL_PREFIX to the production address, so URLs built from it
 * afterwards use that host.
 */
package com.quarenor.ntvb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Globals {

	public static final String TMS_URI_PREFIX = "http://data.tmsapi.com/v1.1/";
	public static final String IMG_URI_PREFIX = "http://images.example/";
	public static final String API_KEY_SUFFIX = "api_key=YOUR_API_KEY";
	public static final String LINEUPS = "lineups?country=USA&postalCode=";
	public static final String PROGRAM_SEARCH = "programs/";
	public static final String PROGRAM_DETAILS = "programs/";
	public static final String PROGRAM_IMAGES = "programs/";
	
	public static final String HEROKU = "http://app-server.example/";
	public static final String PRODUCTION = "http://203.0.113.10/";
	/**
	 * Starts as the same host as HEROKU and is only reassigned by CheckServer.
	 */
	public static String URL_PREFIX = "http://app-server.example/";

	private static final DateFormat DF_iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
	private static final DateFormat DF_simpleDF = new SimpleDateFormat("h:mm aa");

	static String readAll(Reader rd) throws IOException {
		StringBuilder sb = new StringBuilder();
		int cp;
		// Reads one char at a time until read returns -1 at the end of the stream.
		while ((cp = rd.read()) != -1) {
			sb.append((char) cp);
		}
		return sb.toString();
	}
	
	public static void CheckServer() {
		String output;
		try {
			output = Request.sendToURLReturnData(HEROKU+"produce_server_on", null);
	        JSONObject jsonObj = new JSONObject(output);
	        boolean isProduction = jsonObj.getBoolean("production");

        	// A false flag, or a JSONException from a malformed reply, leaves URL_PREFIX
        	// unchanged.
        	if(isProduction) URL_PREFIX = PRODUCTION;
		} catch (JSONException e) {
		}
	}

	public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
		InputStream is = new URL(url).openStream();
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			String jsonText = readAll(rd);
			JSONObject json = new JSONObject(jsonText);
			return json;
		} finally {
			is.close();
		}
	}

	public static JSONArray readJsonArrayFromURL(String url) throws IOException, JSONException {
		InputStream is = new URL(url).openStream();
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			String jsonText = readAll(rd);
			JSONArray json = new JSONArray(jsonText);
			return json;
		} finally {
			is.close();
		}
	}

	public static Date convertToDateObject(String timestamp) {
		// The pattern matches Z only as literal text, so the zone must be set to UTC for the
		// parsed time to be read as UTC.
		DF_iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;
		try {
			date = DF_iso8601.parse(timestamp);
		} catch (ParseException e) {}

		return date;
	}

	public static String convertToSimpleTime(Date timestampObj) {
		// Formats in the default time zone as the hour without a leading zero plus AM or PM, such
		// as 6:30 PM.
		return DF_simpleDF.format(timestampObj);
	}

}
