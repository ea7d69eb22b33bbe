/*
 * Settings screen: a list fragment whose taps open the login, sign-up, provider or email and phone
 * fragments on the back stack, show the privacy or terms text in a dialog, or sign out. Sign-out
 * clears the account fields of the static userInfo and stores that on the device.
 */
package com.quarenor.ntvb.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.quarenor.ntvb.R;
import com.quarenor.ntvb.fragments.settings.EmailPhoneFragment;
import com.quarenor.ntvb.fragments.settings.LoginFragment;
import com.quarenor.ntvb.fragments.settings.ProviderFragment;
import com.quarenor.ntvb.fragments.settings.SettingsListFragment;
import com.quarenor.ntvb.fragments.settings.SignupFragment;
import com.quarenor.ntvb.userInfo;

import org.json.JSONArray;

/**
 * The settings list; each option opens its screen. Opened with redirectionStatus 2, it goes to
 * sign-in at once.
 */
public class SettingsActivity extends ActionBarActivity implements SettingsListFragment.OnSettingsOptionInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Only on first creation: after recreation the restored back stack already holds any
        // sign-in fragment, so adding again would duplicate it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.settings_layout, SettingsListFragment.newInstance()).commit();
            // redirectionStatus 2 is what BrowseActivity and MyProfileActivity send for signed-out
            // users; the list is still added underneath, so Back from sign-in shows it.
            if (getIntent().getIntExtra("redirectionStatus", 0) == 2) {
                showOption(LoginFragment.newInstance());
            }
        }
    }

    @Override
    public void onSettingsOptionClick(String option_click_name, String[] sOptions) {
        // Matches the tapped text against sOptions by position, so the order is login, sign-up,
        // provider, email and phone, privacy, terms, log out; text matching none of these does
        // nothing. sOptions needs an entry for every index compared before a match.
        if (option_click_name.equals(sOptions[0])) {
            showOption(LoginFragment.newInstance());
        } else if (option_click_name.equals(sOptions[1])) {
            showOption(SignupFragment.newInstance());
        } else if (option_click_name.equals(sOptions[2])) {
            showOption(ProviderFragment.newInstance("settings"));
        } else if (option_click_name.equals(sOptions[3])) {
            showOption(EmailPhoneFragment.newInstance());
        } else if (option_click_name.equals(sOptions[4])) {
            showText(R.string.privacy_title, R.string.privacy_text);
        } else if (option_click_name.equals(sOptions[5])) {
            showText(R.string.terms_title, R.string.terms_text);
        } else if (option_click_name.equals(sOptions[6])) {
            logOut();
        }
    }

    private void showOption(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_layout, fragment)
                .addToBackStack("Settings option state").commit();
    }

    private void showText(int title, int text) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(text)
                .setPositiveButton("OK", null).show();
    }

    /**
     * Clears only the account fields, scores, likes and reminders; zip code, provider and channels
     * stay as they are. store_locally saves the cleared state on the device.
     */
    private void logOut() {
        userInfo.username = "";
        userInfo.password = "";
        userInfo.email = "";
        userInfo.phone = "";
        userInfo.total_points = 0;
        userInfo.games_played = 0;
        userInfo.badges_earned = 0;
        userInfo.likes = new JSONArray();
        userInfo.reminders = new JSONArray();
        userInfo.store_locally(this);
        Toast.makeText(this, "Logged out", Toast.LENGTH_LONG).show();
    }
}
