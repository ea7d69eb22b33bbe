/*
 * Keeps the top five user scores in a shared static list and persists them to preferences as one
 * joined string that load parses back.
 */
package com.quarenor.ntvb;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class leaderboard {

	public static ArrayList<user_score> leaders = new ArrayList<user_score>();
	public static final String PREFS_NAME = "leaderboard";

	public static void store_and_update(user_score newScore,Context context) {
		leaders.add(newScore);
		Collections.sort(leaders);
		// When the list held at most five before the add, removing index 5 trims it back to the
		// five highest.
		if (leaders.size()>5) {
			leaders.remove(5);
		}
		SharedPreferences user = context.getSharedPreferences(
				PREFS_NAME, 0);
		SharedPreferences.Editor edit = user.edit();
		edit.clear();
		// Each entry is the name, a tab, then the score, as written by user_score.toString.
		String joined = TextUtils.join(", ", leaders);
		edit.putString("leaders", joined);
		Log.e("DEBUG", "data stored!");
		edit.commit();
		
	}	
	
	public static ArrayList<user_score> load(Context context) {
		SharedPreferences user = context.getSharedPreferences(
				PREFS_NAME, 0);

		leaders = new ArrayList<user_score>();
		String record = user.getString("leaders", "");
		if (record=="") {
			return leaders;
		}
	
		// entries are joined with ", " when stored
		for(String i : record.split(", ")) {
			Log.e("DEBUG", i);
			// Part 0 is the name and part 1 the score, matching the order toString writes.
			String[] newi = i.split("\t");
			Log.e("DEBUG", newi[0]);
			Log.e("DEBUG", newi[1]);
			user_score newu = new user_score(Integer.parseInt(newi[1]), newi[0]);
			Log.e("DEBUG", newu.toString());
			leaders.add(newu);
		}
		Collections.sort(leaders);

		Log.e("DEBUG", "data geted!");

		return leaders;
	}
	
}
