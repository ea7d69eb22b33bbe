/*
 * Shows the signed-in user's name and counters, read from the static userInfo fields; a signed-out
 * visitor is sent to sign-in instead.
 */
package com.quarenor.ntvb.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.quarenor.ntvb.R;
import com.quarenor.ntvb.userInfo;

/**
 * The signed-in user's name, points, games played and badges.
 */
public class MyProfileActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        // finish() closes this screen so Back from sign-in does not return to an empty profile,
        // and return skips filling the views.
        if (userInfo.username.equals("")) {
            Toast.makeText(this, "Please login to see your profile", Toast.LENGTH_LONG).show();
            Intent nextScreen = new Intent(this, SettingsActivity.class);
            nextScreen.putExtra("redirectionStatus", 2);
            startActivity(nextScreen);
            finish();
            return;
        }

        ((TextView) findViewById(R.id.profile_username)).setText(userInfo.username);
        ((TextView) findViewById(R.id.profile_points)).setText("Total points: " + userInfo.total_points);
        ((TextView) findViewById(R.id.profile_games)).setText("Games played: " + userInfo.games_played);
        ((TextView) findViewById(R.id.profile_badges)).setText("Badges: " + userInfo.badges_earned);
    }
}
