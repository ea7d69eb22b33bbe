/*
 * Robolectric tests that drive the app's older sign-in, sign-up, zip code, provider, genre,
 * result, leader board, settings-menu and friends screens. Each test starts a screen with the
 * start helper, fills or clicks its views, then checks three things: which activity the screen
 * launched (read from the shadow's started-activity queue), what landed in the userInfo
 * SharedPreferences file, and the userInfo static fields. Those preferences and statics carry over
 * from one start to the next within a test. The leader board and genre tests depend on that,
 * because they start the same screen several times and expect earlier runs to show. Asynchronous
 * clicks are followed by waitFor polls before anything is asserted.
 */
package com.quarenor.ntvb.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarenor.ntvb.AppTestSupport;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.activities.BrowseActivity;
import com.quarenor.ntvb.activities.SettingsActivity;
import com.quarenor.ntvb.userInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class OldScreensTest extends AppTestSupport {

    /**
     * Builds an explicit Intent for the screen class and copies over only the extras of the given
     * Intent (its component is ignored). It then runs the full Robolectric lifecycle, so the
     * returned activity is already resumed and its views are inflated.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() takes the activity through create, start, resume and visible. Click handlers and
        // adapters set up in any of those steps are therefore live when the test starts using the
        // activity.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Sets the text directly rather than sending key events. The cast throws if the id belongs to
     * a view that is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue. A second
        // call therefore sees the following launch, or null when no screen was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String stored(String key) {
        // Mode 0 is MODE_PRIVATE. The "" default means an empty result cannot tell a missing key
        // from an empty stored value.
        return RuntimeEnvironment.getApplication().getSharedPreferences(userInfo.PREFS_NAME, 0).getString(key, "");
    }

    private static String alert() {
        // This is null until some dialog has been shown, and the following line would then throw.
        // The async test waits for a dialog before calling this helper.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void signInFillsTheStoredAccountAndSignUpOpensTheForm() {
        userInfo.username = "sam";
        userInfo.password = "popcorn";
        userInfo.store_locally(RuntimeEnvironment.getApplication());
        // Only the in-memory username is blanked after saving. The "sam" expected in the field
        // must therefore come from what store_locally wrote, not from the static field.
        userInfo.username = "";
        sign_in screen = start(sign_in.class, null);

        assertEquals("sam", text(screen, R.id.username));
        assertEquals("popcorn", text(screen, R.id.password));
        screen.findViewById(R.id.signup).performClick();
        assertEquals(sign_up.class.getName(), started(screen));
    }

    @Test
    public void signUpStoresTheEntriesOnlyWhenThePasswordIsConfirmed() {
        sign_up screen = start(sign_up.class, null);
        type(screen, R.id.username, "robin");
        type(screen, R.id.password, "one");
        type(screen, R.id.repassword, "two");
        screen.findViewById(R.id.signup).performClick();
        // Password "one" against confirmation "two" must stop the flow: an alert appears, the
        // username is not saved, and no screen is launched.
        assertEquals("Your password confirmation is not corect", alert());
        assertEquals("", stored(userInfo.USERNAME));
        assertNull(started(screen));

        // With the confirmation matching and an email added, the same click now saves both entries
        // and moves on to the zip code screen.
        type(screen, R.id.repassword, "one");
        type(screen, R.id.email, "robin@example.com");
        screen.findViewById(R.id.signup).performClick();
        assertEquals("robin", stored(userInfo.USERNAME));
        assertEquals("robin@example.com", stored(userInfo.EMAIL));
        assertEquals(enter_zipcode.class.getName(), started(screen));
    }

    @Test
    public void enterZipcodeListsProvidersOrShowsTheAlert() throws Exception {
        enter_zipcode screen = start(enter_zipcode.class, null);
        assertNull(started(screen));
        type(screen, R.id.zipcode, "99999");
        screen.findViewById(R.id.select_provider).performClick();
        // The lookup answers after the click returns, so the test polls until a dialog exists
        // before alert() reads its message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Cannot find providers, please check you zipcode", alert());
        assertNull(started(screen));

        type(screen, R.id.zipcode, "10001");
        screen.findViewById(R.id.select_provider).performClick();
        // peekNextStartedActivity leaves the intent in the queue. That is why
        // getNextStartedActivity on the next lines still finds it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(List.of(), mainThreadRequests);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(select_provider.class.getName(), next.getComponent().getClassName());
        // The captured intent is passed as the extras source, so select_provider receives exactly
        // what enter_zipcode sent.
        select_provider providers = start(select_provider.class, next);
        ListView list = (ListView) providers.findViewById(R.id.providers);
        // Row 1 is the second provider returned for 10001.
        assertEquals("Antenna New York", text(row(list, 1), R.id.list_activity_title));

        // After the successful lookup, a fresh zip code screen forwards straight to
        // BrowseActivity. The following steps show this depends on a non-empty stored zip code.
        assertEquals(BrowseActivity.class.getName(), started(start(enter_zipcode.class, null)));

        type(screen, R.id.zipcode, "");
        userInfo.zipcode = text(screen, R.id.zipcode);
        // Saving a blank zip code sets the condition back, so the next fresh start stays on the
        // zip code screen and launches nothing.
        userInfo.store_locally(screen);
        assertNull(started(start(enter_zipcode.class, null)));
    }

    @Test
    public void selectProviderStoresTheLineupAndItsChannels() {
        // The providers extra is a JSON array string. Each entry's lineupId is what gets stored
        // when its row is clicked.
        Intent extras = new Intent().putExtra("providers",
                "[{\"lineupId\":\"USA-CA94105-X\",\"name\":\"Bay Cable\"}]");
        select_provider screen = start(select_provider.class, extras);
        ListView list = (ListView) screen.findViewById(R.id.providers);
        // Clicking position 0 picks the only provider. The test expects the lineup id and its two
        // channels to be stored without any wait.
        list.performItemClick(null, 0, 0);

        assertEquals("USA-CA94105-X", stored(userInfo.LINEUPID));
        assertEquals(2, userInfo.channels.length());
        assertTrue(stored("cahnnels").contains("10104"));
    }

    @Test
    public void selectGenreListsGenresAndKeepsTheThreeLatestPicksNewestFirst() throws Exception {
        select_genre screen = start(select_genre.class, null);
        assertEquals(2, ((ListView) screen.findViewById(R.id.featured)).getAdapter().getCount());
        // Before any pick the recent list has no adapter at all, rather than an empty one.
        assertNull(((ListView) screen.findViewById(R.id.recently_viewed)).getAdapter());
        ListView all = (ListView) screen.findViewById(R.id.all_genres);
        assertEquals(18, all.getAdapter().getCount());

        // Picks are made in this order: position 6, then 0, 3 and 8. Only the last three survive,
        // newest first: 8 is Horror, 3 is Comedy and 0 is Action, so the first pick (6) falls off.
        for (int position : new int[] {6, 0, 3, 8}) {
            all.performItemClick(null, position, position);
        }
        waitFor(() -> "Horror".equals(userInfo.recentlyViewed.peekFirst()));
        assertEquals(List.of("Horror", "Comedy", "Action"), userInfo.recentlyViewed);
        assertEquals(List.of(), mainThreadRequests);
        // A new start rebuilds the recent list from userInfo.recentlyViewed, so its first row
        // shows the latest pick.
        ListView recent = (ListView) start(select_genre.class, null).findViewById(R.id.recently_viewed);
        assertEquals("Horror", text(row(recent, 0), R.id.list_activity_title));

        serversDown();
        // Even with the servers down, picking row 2 (Action) from the recent list must still move
        // it to the front.
        recent.performItemClick(null, 2, 2);
        waitFor(() -> "Action".equals(userInfo.recentlyViewed.peekFirst()));
    }

    @Test
    public void resultShowsTheCountsAndOpensBrowseOrTheLeaderBoard() {
        Intent extras = new Intent().putExtra("correct", 3).putExtra("wrong", 2);
        result screen = start(result.class, extras);
        // The two extras come back formatted as "correct:3,wrong:2".
        assertEquals("correct:3,wrong:2", text(screen, R.id.text));

        screen.findViewById(R.id.button).performClick();
        assertEquals(BrowseActivity.class.getName(), started(screen));
        screen.findViewById(R.id.leader_board).performClick();
        // started() has already consumed the BrowseActivity launch, so this call gets the leader
        // board intent. That intent carries the correct count forward.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(leader_board.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("correct", 0));
    }

    @Test
    public void leaderBoardKeepsTheTopFiveHighestFirstAcrossStarts() {
        userInfo.username = "sam";
        // Scores appear as correct times ten. After starts with 3, 5, 1, 2, 4 and then 6, the five
        // highest kept are 60, 50, 40, 30 and 20, and the 10 is dropped.
        for (int correct : new int[] {3, 5, 1, 2, 4}) {
            start(leader_board.class, new Intent().putExtra("correct", correct));
        }
        ListView board = (ListView) start(leader_board.class, new Intent().putExtra("correct", 6)).findViewById(R.id.leaders);

        assertEquals(5, board.getAdapter().getCount());
        assertEquals("1. sam 60", text(row(board, 0), R.id.list_activity_title));
        assertEquals("5. sam 20", text(row(board, 4), R.id.list_activity_title));

        userInfo.username = "amy";
        board = (ListView) start(leader_board.class, new Intent().putExtra("correct", 6)).findViewById(R.id.leaders);
        // A new 60 by another user ties the existing one. The earlier entry stays first and the
        // new one is placed second.
        assertEquals("1. sam 60", text(row(board, 0), R.id.list_activity_title));
        assertEquals("2. amy 60", text(row(board, 1), R.id.list_activity_title));
    }

    @Test
    public void settingsMenuItemOpensSettings() {
        // One Intent serves all six screens. The empty providers array is there so select_provider
        // has a list to read.
        Intent extras = new Intent().putExtra("providers", "[]");
        Class<?>[] screens = {enter_zipcode.class, result.class, select_genre.class, select_provider.class,
                sign_in.class, sign_up.class};
        for (Class<?> screen : screens) {
            // The cast is unchecked because start needs a Class bound to Activity, while the array
            // holds Class<?>.
            @SuppressWarnings("unchecked")
            Activity activity = start((Class<Activity>) screen, extras);
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
            assertEquals(SettingsActivity.class.getName(), started(activity));
        }
    }

    @Test
    public void friendsListShowsEachFriendWithAnOnlineOrOfflineDot() {
        FriendsListActivity screen = start(FriendsListActivity.class, null);
        ListView friends = (ListView) screen.findViewById(R.id.friends_list);
        assertEquals(17, friends.getAdapter().getCount());

        View first = row(friends, 0);
        View michael = row(friends, 13);
        assertEquals("Dwight Schrute", text(first, R.id.friend_name));
        assertEquals("Michael Scott", text(michael, R.id.friend_name));
        // Online or offline status is checked through the drawable resource the dot's background
        // was created from, as recorded by the shadow.
        assertEquals(R.drawable.circle_online,
                shadowOf(first.findViewById(R.id.friend_status).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.circle_offline,
                shadowOf(michael.findViewById(R.id.friend_status).getBackground()).getCreatedFromResId());
    }
}
