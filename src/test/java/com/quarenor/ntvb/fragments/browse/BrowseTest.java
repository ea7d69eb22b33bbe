/*
 * Drives BrowseActivity under Robolectric and checks what it shows: the program grid, pull to
 * refresh, the offline retry screen, categories, search, the action bar and the program profile
 * with its reminder, share and trivia buttons. Each test builds a fresh activity with browse().
 * The shown helper then idles the main looper and reads whichever fragment fills
 * browse_main_layout, since a replaced fragment only appears there once its transaction has run.
 * Loads are awaited with waitFor on a field or a view's visibility rather than a fixed delay.
 * Several tests assert that mainThreadRequests is still empty after a load, and openProfile clears
 * it first so only the profile's own loading counts.
 */
package com.quarenor.ntvb.fragments.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quarenor.ntvb.AppTestSupport;
import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.activities.BrowseActivity;
import com.quarenor.ntvb.activities.MyProfileActivity;
import com.quarenor.ntvb.activities.PlayNowActivity;
import com.quarenor.ntvb.activities.SettingsActivity;
import com.quarenor.ntvb.screens.FriendsListActivity;
import com.quarenor.ntvb.userInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTestSupport {

    /**
     * setup() takes the activity through create, start and resume, so everything those callbacks
     * do has run when this returns.
     */
    private BrowseActivity browse() {
        return Robolectric.buildActivity(BrowseActivity.class).setup().get();
    }

    /**
     * Idling first matters: a fragment swapped in by a click or a commit is only found in the
     * container after the pending transaction runs on the main looper.
     */
    private static Fragment shown(BrowseActivity activity) {
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.browse_main_layout);
    }

    /** The programs grid shown, once the shows it loads on creation have arrived. */
    private static ProgramsFragment programs(BrowseActivity activity) throws Exception {
        // The cast fails if the container holds another fragment, such as the offline layout. The
        // test with the servers down relies on programInfo_to_display turning non-null even when
        // nothing loads.
        final ProgramsFragment programs = (ProgramsFragment) shown(activity);
        waitFor(() -> programs.programInfo_to_display != null);
        return programs;
    }

    /**
     * Titles are read from shows_to_display in its own order. optString yields an empty string for
     * a program without a title instead of throwing.
     */
    private static List<String> titles(ProgramsFragment programs) {
        List<String> titles = new ArrayList<>();
        for (JSONObject program : programs.shows_to_display) {
            titles.add(program.optString("title"));
        }
        return titles;
    }

    /** Opens the profile of the grid's program with this title and waits until it has loaded. */
    private static ProgramProfileFragment openProfile(BrowseActivity activity, String title) throws Exception {
        ProgramsFragment programs = programs(activity);
        // Cleared before the click, so a later empty-list check covers only what opening the
        // profile does.
        mainThreadRequests.clear();
        // The title must be in the default grid; a missing one gives -1 here.
        int position = titles(programs).indexOf(title);
        // No view is passed, and the position doubles as the item id, which is enough to fire the
        // grid's item listener.
        programs.mGrid.performItemClick(null, position, position);
        return loaded(activity);
    }

    private static ProgramProfileFragment loaded(final BrowseActivity activity) throws Exception {
        final ProgramProfileFragment profile = (ProgramProfileFragment) shown(activity);
        // The scroll view turning visible marks the profile as loaded, so the field checks that
        // follow do not race the load.
        waitFor(() -> profile.getView().findViewById(R.id.program_scrollview).getVisibility() == View.VISIBLE);
        return profile;
    }

    private static boolean visible(Fragment fragment, int id) {
        return fragment.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void genreGridListsOneProgramPerSeriesInTitleOrderWithChannelAndTimeLeft() throws Exception {
        ProgramsFragment programs = programs(browse());
        // Loading the default grid must leave mainThreadRequests empty.
        assertEquals(List.of(), mainThreadRequests);

        List<String> titles = titles(programs);
        assertEquals(12, titles.size());
        List<String> sorted = new ArrayList<>(titles);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, titles);
        // Search lists Harbor Lights twice, but the grid shows it once, so the grid keeps one
        // program per series.
        assertEquals(1, titles.stream().filter("Harbor Lights"::equals).count());
        // Apple Valley appears in the Drama grid but not under the default category.
        assertFalse(titles.contains("Apple Valley"));

        View cell = row(programs.mGrid, titles.indexOf("Harbor Lights"));
        assertEquals("Channel 4", text(cell, R.id.show_channel));
        // Allowing 29 or 30 covers the count landing on either side of a minute boundary.
        assertTrue(text(cell, R.id.show_time_left).matches("(29|30) minutes left"));
        // The label names the default category, Our picks, which the profile also lists among this
        // program's genres.
        assertEquals("Our picks", text(programs.getView(), R.id.category_textview));
    }

    @Test
    public void pullingToRefreshShowsTwoMore() throws Exception {
        final ProgramsFragment programs = programs(browse());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) programs.getView().findViewById(R.id.swipe_layout);
        // The refresh listener sits in a private field of SwipeRefreshLayout. It is read by
        // reflection so the test can fire a refresh as a pull would, without simulating the touch.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);

        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Advances the main looper 1.5 seconds, so work the refresh posted with a delay up to that
        // long gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // Twelve programs before and fourteen after, so a refresh adds two, and the combined list
        // is still in title order.
        waitFor(() -> programs.mGrid.getAdapter().getCount() == 14);
        assertEquals(List.of(), mainThreadRequests);
        List<String> sorted = new ArrayList<>(titles(programs));
        java.util.Collections.sort(sorted);
        assertEquals(sorted, titles(programs));
    }

    @Test
    public void withoutConnectionTheRetryLayoutShowsAndTryAgainLoadsTheGrid() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is kept so it can be restored later. With none set, the activity
        // opens on the retry layout instead of the grid.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BrowseActivity activity = browse();
        Fragment offline = shown(activity);
        assertTrue(visible(offline, R.id.network_connection_error_layout));
        assertFalse(visible(offline, R.id.swipe_layout));

        offline.getView().findViewById(R.id.network_connection_button).performClick();
        // Tapping Try again while still offline only shows this toast.
        assertEquals("Could not connect to internet.", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        offline.getView().findViewById(R.id.network_connection_button).performClick();
        ProgramsFragment online = programs(activity);
        // Once online, Try again puts a new ProgramsFragment in place of the offline one, holding
        // the usual twelve programs.
        assertTrue(online != offline);
        assertEquals(12, online.mGrid.getAdapter().getCount());
    }

    @Test
    public void withTheServerDownTheGridStaysEmpty() throws Exception {
        // With serversDown from AppTestSupport in effect, the grid still loads, but with zero
        // programs.
        serversDown();
        assertEquals(0, programs(browse()).mGrid.getAdapter().getCount());
    }

    @Test
    public void pickingACategoryShowsThatGenresPrograms() throws Exception {
        BrowseActivity activity = browse();
        shown(activity).getView().findViewById(R.id.set_category_button).performClick();
        CategoryFragment categories = (CategoryFragment) shown(activity);
        GridView grid = categories.gridView;
        // Position 6 of the category grid is Drama in this data. It is checked before the click so
        // a changed order fails here rather than later.
        assertEquals("Drama", text(row(grid, 6), R.id.category_name));

        grid.performItemClick(null, 6, 6);
        ProgramsFragment drama = programs(activity);
        assertEquals("Drama", text(drama.getView(), R.id.category_textview));
        // The Drama grid holds exactly these three programs, in title order.
        assertEquals(List.of("Apple Valley", "Harbor Lights", "Zero Hour"), titles(drama));
    }

    @Test
    public void searchListsMatchingProgramsAndOpensTheirProfileWithoutAiringFields() throws Exception {
        BrowseActivity activity = browse();
        // The options menu is built by hand into a MenuBuilder so the search action view exists.
        // setQuery with submit set to true runs the search as if the user pressed enter.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        search.setQuery("light", true);

        SearchResultsFragment results = (SearchResultsFragment) shown(activity);
        ListView list = results.search_results;
        List<String> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            found.add(text(row(list, i), R.id.search_result_title));
        }
        // The adapter position of Stage Lights is taken before sorting, because the click below
        // needs its place in the list, not in the sorted copy.
        int stage = found.indexOf("Stage Lights");
        found.sort(null);
        // The query light matches Harbor Lights twice and Stage Lights once; unlike the grid,
        // search lists Harbor Lights more than once.
        assertEquals(List.of("Harbor Lights", "Harbor Lights", "Stage Lights"), found);

        list.performItemClick(null, stage, stage);
        ProgramProfileFragment profile = loaded(activity);
        assertEquals("Stage Lights", text(profile.getView(), R.id.program_title));
        // A profile opened from search hides channel, duration and airtime.
        assertFalse(visible(profile, R.id.program_channel));
        assertFalse(visible(profile, R.id.program_duration));
        assertFalse(visible(profile, R.id.program_airtime));
    }

    @Test
    public void actionBarOpensProfileFriendsAndSettings() {
        BrowseActivity activity = browse();
        // Items and screens are paired by index: each menu item must start the activity at the
        // same position.
        int[] items = {R.id.action_profile, R.id.action_friends, R.id.action_settings};
        Class<?>[] screens = {MyProfileActivity.class, FriendsListActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.onOptionsItemSelected(new RoboMenuItem(items[i]));
            // getNextStartedActivity also removes the intent it returns, so each pass sees only
            // what its own item started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void profileShowsTheProgramsDetailsAndImage() throws Exception {
        ProgramProfileFragment profile = openProfile(browse(), "Harbor Lights");
        // Opening the profile must add nothing to mainThreadRequests, which openProfile cleared
        // just before the click.
        assertEquals(List.of(), mainThreadRequests);
        View view = profile.getView();
        assertEquals("Harbor Lights", text(view, R.id.program_title));
        // The grid cell shows Channel 4 while the profile shows Channel: 4, the same value in two
        // formats.
        assertEquals("Channel: 4", text(view, R.id.program_channel));
        assertEquals("Duration: 60 minutes", text(view, R.id.program_duration));
        // Airtime is matched by shape only, such as Airtime: 9:05 pm, with any hour and two-digit
        // minutes.
        assertTrue(text(view, R.id.program_airtime).matches("Airtime: \\d+:\\d\\d [ap]m"));
        assertEquals("2015", text(view, R.id.program_year));
        assertTrue(text(view, R.id.program_description).startsWith("A lighthouse keeper"));
        // Genres, similar programs and cast are each joined with a comma and a space.
        assertEquals("Drama, Our picks", text(view, R.id.program_genres));
        assertEquals("Apple Valley, Zero Hour", text(view, R.id.program_similar_programs));
        assertEquals("Ada Stone, Ben Marlow", text(view, R.id.program_cast));
        final ImageView image = (ImageView) view.findViewById(R.id.program_image);
        // The image arrives separately from the text, so the test waits until the ImageView has a
        // drawable.
        waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void profileFromTheTwoArgumentFactoryHidesDurationAndAirtime() throws Exception {
        BrowseActivity activity = browse();
        // The fragment is placed directly through the two-argument factory, with a program id and
        // a channel. That profile shows the channel but hides duration and airtime.
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.browse_main_layout, ProgramProfileFragment.newInstance("EP0001", "4")).commit();
        ProgramProfileFragment profile = loaded(activity);
        assertEquals("Channel: 4", text(profile.getView(), R.id.program_channel));
        assertFalse(visible(profile, R.id.program_duration));
        assertFalse(visible(profile, R.id.program_airtime));
    }

    @Test
    public void profileHidesTheFieldsAProgramLacks() throws Exception {
        // Coastal Wilds has no description, similar programs or cast. Both the label and the value
        // of each missing list are hidden, while genres stay visible.
        ProgramProfileFragment profile = openProfile(browse(), "Coastal Wilds");
        assertFalse(visible(profile, R.id.program_description));
        assertFalse(visible(profile, R.id.program_similar_programs_field));
        assertFalse(visible(profile, R.id.program_similar_programs));
        assertFalse(visible(profile, R.id.program_cast_field));
        assertFalse(visible(profile, R.id.program_cast));
        assertTrue(visible(profile, R.id.program_genres));
    }

    /**
     * Identifies a background by the drawable resource it was created from, as recorded by
     * Robolectric's drawable shadow.
     */
    private static int background(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    @Test
    public void reminderIsSetAndRemovedOnTheServerAndShownAsTheServerKeepsIt() throws Exception {
        // signUp returns the new username, and the login JSON below pairs it with the password pw.
        String user = signUp("viewer");
        BrowseActivity activity = browse();
        View button = openProfile(activity, "Kitchen Clash").getView().findViewById(R.id.tray_set_reminder_button);
        // Before any tap, the button shows the unset reminder drawable.
        assertEquals(R.drawable.tray_set_reminder, background(button));
        assertEquals(List.of(), mainThreadRequests);

        button.performClick();
        assertEquals(R.drawable.tray_set_reminder_pressed, background(button));
        JSONObject login = new JSONObject().put("username", user).put("password", "pw");
        // The server side is checked by asking get_reminder with the user's credentials and
        // looking for the quoted id EP0004. GameTest also starts Kitchen Clash with that id.
        String kept = Request.sendToURLReturnData(Globals.URL_PREFIX + "get_reminder", login);
        assertTrue(kept.contains("\"EP0004\""));
        // Likes are cleared in memory and another BrowseActivity is built, which shows the like is
        // restored from what the server keeps and not from the earlier tap.
        userInfo.likes = new org.json.JSONArray();
        browse();
        assertTrue(userInfo.has_like("Kitchen Clash"));

        // Popping the back stack returns to the grid so openProfile can click Kitchen Clash again.
        // The reopened profile must show the pressed drawable.
        activity.getFragmentManager().popBackStack();
        button = openProfile(activity, "Kitchen Clash").getView().findViewById(R.id.tray_set_reminder_button);
        assertEquals(R.drawable.tray_set_reminder_pressed, background(button));

        // A second tap removes the reminder everywhere: the drawable resets, get_reminder no
        // longer lists EP0004 and the local like is gone.
        button.performClick();
        assertEquals(R.drawable.tray_set_reminder, background(button));
        kept = Request.sendToURLReturnData(Globals.URL_PREFIX + "get_reminder", login);
        assertFalse(kept.contains("\"EP0004\""));
        assertFalse(userInfo.has_like("Kitchen Clash"));
    }

    @Test
    public void reminderSignedOutAsksToSignIn() throws Exception {
        BrowseActivity activity = browse();
        openProfile(activity, "Kitchen Clash").getView().findViewById(R.id.tray_set_reminder_button).performClick();

        // Signed out, the tap shows a toast starting with Please login and starts SettingsActivity
        // with redirectionStatus 2. The 0 passed to getIntExtra is only the value read when the
        // extra is missing.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please login"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("redirectionStatus", 0));
    }

    @Test
    public void shareHandsNameAndImageToTheShareIntent() throws Exception {
        BrowseActivity activity = browse();
        openProfile(activity, "Kitchen Clash").getView().findViewById(R.id.tray_share_button).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser whose EXTRA_INTENT holds the ACTION_SEND intent. Its
        // text is the program title, a space, then the image address ending in the program id and
        // .png.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Kitchen Clash http://ntvb.tmsimg.com/p/EP0004.png", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playTriviaOpensTheGameOfThatProgram() throws Exception {
        BrowseActivity activity = browse();
        // The trivia button passes program id, series id and program name as extras, the same
        // three that GameTest's game() sets by hand.
        openProfile(activity, "Harbor Lights").getView().findViewById(R.id.tray_play_trivia_button).performClick();

        Intent game = shadowOf(activity).getNextStartedActivity();
        assertNotNull(game);
        assertEquals(PlayNowActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("EP0001", game.getStringExtra("program_id"));
        assertEquals("SH0001", game.getStringExtra("s_id"));
        assertEquals("Harbor Lights", game.getStringExtra("program_name"));
    }

    @Test
    public void timeLeftCountsMinutesToTheEndOrTellsWhenItStarts() {
        // A bare ProgramsFragment that was never attached is enough for getTimeLeftMessage, which
        // takes a UTC time string with minute precision.
        ProgramsFragment programs = new ProgramsFragment();
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // A time 91 minutes ahead reads 90 or 91 minutes left; allowing both covers rounding and
        // the moments between reading now and the call.
        assertTrue(programs.getTimeLeftMessage(iso.format(new java.util.Date(now + 91 * 60000L)))
                .matches("(90|91) minutes left"));
        // A time 30 minutes in the past is reported as Starts in 30 or 31 minutes.
        assertTrue(programs.getTimeLeftMessage(iso.format(new java.util.Date(now - 30 * 60000L)))
                .matches("Starts in (30|31) minutes"));
        // With timezone set to -1, the same time 91 minutes ahead reads 30 or 31 minutes left,
        // sixty fewer than before, so this setting shifts the result by one hour.
        userInfo.timezone = -1;
        assertTrue(programs.getTimeLeftMessage(iso.format(new java.util.Date(now + 91 * 60000L)))
                .matches("(30|31) minutes left"));
    }
}
