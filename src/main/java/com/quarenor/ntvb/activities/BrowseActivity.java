/*
 * Browse screen that swaps fragments in browse_main_layout: it starts with the "Our picks"
 * programs fragment and replaces it with search results or a program profile, answering those
 * fragments' callbacks. Search and profile screens go on the back stack, so Back returns to the
 * list before them. Reminders are sent to the app server and mirrored in userInfo's likes. Menu
 * items and trivia open other activities.
 */
package com.quarenor.ntvb.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.ProgramInfoHolder;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.fragments.browse.ProgramProfileFragment;
import com.quarenor.ntvb.fragments.browse.ProgramsFragment;
import com.quarenor.ntvb.fragments.browse.SearchResultsFragment;
import com.quarenor.ntvb.screens.FriendsListActivity;
import com.quarenor.ntvb.userInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts browsing: the programs of a genre, the categories, search results and program profiles.
 */
public class BrowseActivity extends ActionBarActivity implements ProgramsFragment.OnProgramsFragmentInteractionListener,
        SearchResultsFragment.OnSearchResultsFragmentListener,
        ProgramProfileFragment.OnProgramProfileFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);

        // An empty username means nobody is signed in, the same test onSetReminderClick uses;
        // likes are fetched only for a signed-in user.
        if (!userInfo.username.equals("")) {
            userInfo.get_likes();
        }
        // On recreation the fragment manager restores the fragment already shown, so adding one
        // here again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.browse_main_layout, ProgramsFragment.newInstance("Our picks")).commit();
        }
    }

    /** Puts a new fragment for the genre shown in place, so that it fetches its programs again. */
    public void reAttachProgramsFragment() {
        // Expects the fragment now in browse_main_layout to carry a GENRE string argument; the
        // replacement is not put on the back stack, so Back does not bring the old copy back.
        Fragment shown = getFragmentManager().findFragmentById(R.id.browse_main_layout);
        String genre = shown.getArguments().getString("GENRE");
        getFragmentManager().beginTransaction()
                .replace(R.id.browse_main_layout, ProgramsFragment.newInstance(genre)).commit();
    }

    /**
     * The state name labels the back-stack entry; Back pops this replacement and restores the
     * fragment underneath.
     */
    private void show(Fragment fragment, String state) {
        getFragmentManager().beginTransaction()
                .replace(R.id.browse_main_layout, fragment)
                .addToBackStack(state).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browse, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    // The query is URL-encoded, so "sci fi" reaches the fragment as
                    // "search?q=sci+fi&".
                    show(SearchResultsFragment.newInstance("search?q=" + URLEncoder.encode(query, "UTF-8") + "&"),
                            "Search state");
                } catch (UnsupportedEncodingException e) {
                    // Java always supports UTF-8, so this branch is not expected; returning false
                    // leaves the submit to the SearchView's default handling.
                    return false;
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false lets the SearchView handle typing itself; results appear only on
                // submit.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_profile:
                startActivity(new Intent(this, MyProfileActivity.class));
                return true;
            case R.id.action_friends:
                startActivity(new Intent(this, FriendsListActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onProgramClick(String id, ProgramInfoHolder programInfo) {
        showProgramProfile(id, programInfo);
    }

    @Override
    public void onResultClick(String id, ProgramInfoHolder programInfo) {
        showProgramProfile(id, programInfo);
    }

    /**
     * Duration and airtime go into the argument bundle after newInstance and before show commits
     * the fragment, so they are there when the fragment reads its arguments.
     */
    private void showProgramProfile(String tmsID, ProgramInfoHolder programInfo) {
        ProgramProfileFragment profile = ProgramProfileFragment.newInstance(tmsID, programInfo.getChannel());
        profile.getArguments().putString(ProgramProfileFragment.ARG_PARAM3, programInfo.getDuration());
        profile.getArguments().putString(ProgramProfileFragment.ARG_PARAM4, programInfo.getAirtime());
        show(profile, "Program profile state");
    }

    @Override
    public void onSetReminderClick(String tmsID, String programName, ImageButton view, Boolean favorite) {
        // A signed-out user gets a toast and the settings screen with redirectionStatus 2, which
        // opens sign-in straight away; nothing is sent.
        if (userInfo.username.equals("")) {
            Toast.makeText(this, "Please login to set reminders", Toast.LENGTH_LONG).show();
            Intent nextScreen = new Intent(this, SettingsActivity.class);
            nextScreen.putExtra("redirectionStatus", 2);
            startActivity(nextScreen);
            return;
        }
        JSONObject reminder = new JSONObject();
        try {
            reminder.put("username", userInfo.username);
            reminder.put("password", userInfo.password);
            reminder.put("tmsId", tmsID);
            reminder.put("showName", programName);
        } catch (JSONException e) {
            // If the body cannot be built, nothing is sent and the button stays as it was.
            return;
        }
        // favorite is the state before the click: true removes the reminder and the like and shows
        // the unpressed tray icon, false adds both and shows the pressed one. The server's reply
        // is not read, so the icon and likes change whatever it answers.
        if (favorite) {
            Request.sendToURLReturnData(Globals.URL_PREFIX + "remove_reminder", reminder);
            userInfo.remove_like(programName);
            view.setBackgroundResource(R.drawable.tray_set_reminder);
        } else {
            Request.sendToURLReturnData(Globals.URL_PREFIX + "add_reminder", reminder);
            userInfo.add_like(programName);
            view.setBackgroundResource(R.drawable.tray_set_reminder_pressed);
        }
    }

    @Override
    public void onPlayTriviaClick(String tmsID, String seriesID, String programName) {
        Intent game = new Intent(this, PlayNowActivity.class);
        game.putExtra("program_id", tmsID);
        game.putExtra("s_id", seriesID);
        game.putExtra("program_name", programName);
        startActivity(game);
    }

    @Override
    public void onShareButtonClick(String programName, String main_image_url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, programName);
        share.putExtra(Intent.EXTRA_TEXT, programName + " " + main_image_url);
        startActivity(Intent.createChooser(share, "Share"));
    }
}
