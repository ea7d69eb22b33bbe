/*
 * Holds the user's profile, game counters, likes and reminders in static fields shared across the
 * app, saved to and restored from one preferences file. store_locally clears and rewrites that
 * file; get_locally and isUserInfo overwrite the fields from it. setUser and get_likes fill fields
 * from server JSON, and like edits stay in memory until store_locally runs.
 */
package com.quarenor.ntvb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.AccessToken;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class userInfo {
	public static final String PREFS_NAME = "userInfomation";
	public static final String PREFS_GAME_NAME = "userGameInfomation";
	
	public static int total_points = 0;
	public static int games_played = 0;
	public static int badges_earned = 0;

	// checks whether any user information has been stored locally
	public static boolean isUserInfo(Context context) {
	    // Restore preferences
	 get_locally(context);
	    
		// Reloading first means unsaved in-memory values are replaced; an empty stored username,
		// including a missing key, means no user.
		if (username.equals("")) {
	    	return false;
	    }
		return true;
	}

	public static String username = "";
	public static String password = "";
	public static String email = "";
	public static String phone = "";
	public static String zipcode = "";
	public static String lineupId = "";
	public static int timezone = 0;
	public static String provider = "";
	public static JSONObject channels = new JSONObject();
	/**
	 * Newest first and capped at three entries by add_recent_view; store_locally does not save it.
	 */
	public static LinkedList<String> recentlyViewed = new LinkedList<String>();
	public static JSONArray likes = new JSONArray();
	public static JSONArray reminders = new JSONArray();
	public static Boolean loaded = false;

	public static void add_recent_view(String viewed_genre) {
		// Adding an entry when three are held puts it first and drops the oldest from the end.
		recentlyViewed.addFirst(viewed_genre);
		if (recentlyViewed.size()>3)
			recentlyViewed.removeLast();
	}

	public static AccessToken accessToken;	
	
	public static final String USERNAME = "username";
	/**
	 * The key text differs from the constant name; changing it would leave previously saved
	 * passwords under the old key.
	 */
	public static final String PASSWORD = "passowrd";
	public static final String EMAIL = "email";
	public static final String PHONE = "phone";
	public static final String LINEUPID = "lineupId";
	public static final String ZIPCODE = "zipcode";
	public static final String PROVIDER = "provider";
	public static final String USER_TOTAL_SCORE = "score";

	public static void store_locally(Context context) {
		SharedPreferences user = context.getSharedPreferences(
				PREFS_NAME, 0);

		SharedPreferences.Editor edit = user.edit();
		
		// Clearing first removes any keys not rewritten below, so the file holds only this set.
		edit.clear();
		edit.putString(USERNAME, username);
		edit.putString(PASSWORD, password);
		edit.putString(EMAIL, email);
		edit.putString(PHONE, phone);
		edit.putString(LINEUPID, lineupId);
		edit.putString(ZIPCODE, zipcode);
		edit.putString(PROVIDER, provider);
		// The channels object is saved under the key cahnnels, which get_locally reads back.
		edit.putString("cahnnels", channels.toString());
		edit.putString("likes", likes.toString());
		edit.putString("reminders", reminders.toString());
		edit.putInt("total_points",total_points);
		edit.putInt("games_played",games_played);
		edit.putInt("badges_earned",badges_earned);
		edit.putInt("timezone",timezone);
		Log.e("DEBUG", "data stored!");
		
		edit.apply();
		
	}
	
	public static void get_locally(Context context) {

		// Restore preferences
		SharedPreferences user = context.getSharedPreferences(
				PREFS_NAME, 0);

		username = user.getString(USERNAME, "");
		password = user.getString(PASSWORD, "");
		email = user.getString(EMAIL, "");
		phone = user.getString(PHONE, "");
		lineupId = user.getString(LINEUPID, "");
		zipcode = user.getString(ZIPCODE, "");
		provider = user.getString(PROVIDER, "");
		total_points = user.getInt("total_points", 0);
		games_played = user.getInt("games_played", 0);
		badges_earned = user.getInt("badges_earned", 0);
		timezone = user.getInt("timezone", 0);

		try {
			// A missing key keeps the current in-memory value; if one parse fails, the assignments
			// after it are skipped.
			channels = new JSONObject(user.getString("cahnnels", channels.toString()));
			likes = new JSONArray(user.getString("likes", likes.toString()));
			reminders = new JSONArray(user.getString("reminders", reminders.toString()));
		} catch(JSONException  ex) {
			
		}
		Log.e("DEBUG", "data geted!");
	}	

	public static void add_like(String show) {
		likes.put(show);
	}

	public static void add_reminder(String show) {
		reminders.put(show);
	}

	public static void remove_like(String show) {
		try {
			// Builds a new array without every element equal to show, so all duplicates go, then
			// swaps it in.
			JSONArray list = new JSONArray();
			int len = likes.length();
			if (likes != null) { 
				for (int i=0;i<len;i++){ 
					if(!likes.getString(i).equals(show)){
						list.put(likes.get(i));
					}
				} 
				likes = list;
			}
		} catch(JSONException ex) {
			//nothing todo
		}
	}

	public static void get_likes() {
		// This local object holds the credentials posted to get_reminder and hides the static
		// reminders field, which stays untouched.
		JSONObject reminders = new JSONObject();
		String result;
		try {
			reminders.put("username", username);
			reminders.put("password", password);

			result = Request.sendToURLReturnData(Globals.URL_PREFIX+"get_reminder", reminders);

			Log.d("Reminders",result);
			JSONObject re = new JSONObject(result);
			try {
				if(!re.has("error")){
					likes = new JSONArray();
					JSONArray data = re.getJSONArray("DATA");
					for(int i = 0; i < data.length(); i++){
						JSONArray one = data.getJSONArray(i);
						// Keeps column 3 of each DATA row; a malformed row stops the loop, leaving
						// the rows added so far in likes.
						likes.put(one.getString(3));
					}
				}
			} catch (JSONException e) {
				
			}
		} catch (JSONException e) {
			
		}
	}


	public static boolean has_like(String show) {
		try {
			int len = likes.length();
			if (likes != null) { 
				for (int i=0;i<len;i++){ 
					if(likes.getString(i).equals(show)){
						return true;
					}
				} 
			}
		} catch(JSONException ex) {
			//nothing todo
		}
		return false;
	}
	
	public static void setUser(String data){
		Log.d("SET", "In");
		try {
			// Fields are set in this order, so a missing or mistyped key stops at that point,
			// leaving earlier fields updated and later ones as they were.
			JSONObject user = new JSONObject(data);
			username = user.getString("username");
			password = user.getString("password");
			email = user.getString("email");
			phone = user.getString("phonenumber");
			zipcode = user.getString("zipcode");
			lineupId = user.getString("lineupId");
			likes = user.getJSONArray("likes");
			total_points = user.getInt("total_points");
			games_played = user.getInt("game_played");
			Log.d("set user",""+ user.getInt("badges"));
			badges_earned = user.getInt("badges");
			Log.d("set user", user.getString("timezone"));
			// The timezone arrives as a string and is parsed to an int; a NumberFormatException is
			// not caught here.
			timezone = Integer.parseInt(user.getString("timezone"));
			Log.d("set user", "end");
		} catch (JSONException e) {
			Log.d("error set user",e.toString());
		}
		
	}

}
