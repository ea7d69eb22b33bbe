/*
 * Covers the account flows of SplashScreen, SettingsActivity and MyProfileActivity: picking a
 * provider by zip code, signing up, signing in, setting email and phone, logging out and showing
 * profile totals. Forms are filled by setting text on their views and pressing their buttons.
 * shown idles the main looper before reading the fragment in the given container, splash_fragment
 * or settings_layout. Server-side results are checked with login, which fetches the account
 * through login_tekgroup with the password pw. Because forms finish in the background, tests wait
 * for a toast or a started activity, or call settle before asserting that nothing started.
 */
package com.quarenor.ntvb.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.quarenor.ntvb.AppTestSupport;
import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.activities.BrowseActivity;
import com.quarenor.ntvb.activities.MyProfileActivity;
import com.quarenor.ntvb.activities.SettingsActivity;
import com.quarenor.ntvb.activities.SplashScreen;
import com.quarenor.ntvb.userInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestSupport {

    /**
     * Serves all three activities here; the container id chooses between the splash and the
     * settings layout.
     */
    private static Fragment shown(Activity activity, int container) {
        idle();
        return activity.getFragmentManager().findFragmentById(container);
    }

    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Picks a settings option as a person taps it and returns the screen it opened. */
    private static Fragment option(SettingsActivity settings, int position) {
        // Settings positions used below: 0 sign in, 1 sign up, 2 provider, 3 email and phone, 4
        // privacy, 5 terms, 6 log out.
        SettingsListFragment list = (SettingsListFragment) shown(settings, R.id.settings_layout);
        list.sListView.performItemClick(null, position, position);
        return shown(settings, R.id.settings_layout);
    }

    private static void type(Fragment fragment, int id, String text) {
        ((TextView) fragment.getView().findViewById(id)).setText(text);
    }

    /** Enters a zip code, waits for its providers and picks the first. */
    private static void pickProvider(final ProviderFragment provider, String zipcode, final int count) throws Exception {
        // The Done editor action follows the text, as the keyboard would send it.
        provider.zipcode_edittext.setText(zipcode);
        provider.zipcode_edittext.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // mProviders is checked for null before its adapter is read; count is how many providers
        // the zip code should yield.
        waitFor(() -> provider.mProviders != null && provider.mProviders.getAdapter().getCount() == count);
        provider.mProviders.performItemClick(null, 0, 0);
        // Returns once a provider is stored and some toast has shown, so callers can then read
        // both.
        waitFor(() -> userInfo.provider.length() > 0 && ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * Reads the account as the server returns it on login; tests pick fields such as zipcode,
     * email and phonenumber.
     */
    private static JSONObject login(String user) throws Exception {
        return new JSONObject(Request.sendToURLReturnData(Globals.URL_PREFIX + "login_tekgroup",
                new JSONObject().put("username", user).put("password", "pw")));
    }

    /**
     * peekNextStartedActivity waits without consuming the intent, then getNextStartedActivity
     * consumes it for the class check.
     */
    private static void waitForStart(final Activity activity, Class<?> screen) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets a form's background task end, so that anything it would start has started. */
    private static void settle() throws Exception {
        // This is a real-time sleep, which the looper's clock does not advance. The idle
        // afterwards runs anything the task posted back to the main thread.
        Thread.sleep(1100);
        idle();
    }

    @Test
    public void firstRunPicksAProviderSignsUpAndNextStartGoesStraightToBrowse() throws Exception {
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        mainThreadRequests.clear();
        // Zip 10001 yields two providers. Picking the first sets the provider name, lineup id
        // USA-NY10001-X and three channels, checked next.
        pickProvider((ProviderFragment) shown(splash, R.id.splash_fragment), "10001", 2);
        assertEquals("Metro Cable New York", userInfo.provider);
        assertEquals("USA-NY10001-X", userInfo.lineupId);
        assertEquals(3, userInfo.channels.length());

        Fragment signup = shown(splash, R.id.splash_fragment);
        // nanoTime makes the name new on each run, so repeated runs do not hit a taken name.
        String user = "newcomer" + System.nanoTime();
        type(signup, R.id.signup_username, user);
        type(signup, R.id.signup_password, "pw");
        type(signup, R.id.signup_email, "new@example.com");
        signup.getView().findViewById(R.id.signup_submit).performClick();
        waitForStart(splash, BrowseActivity.class);
        // Sign-up leads to BrowseActivity with no request on the main thread, and the server keeps
        // the zip code picked before sign-up.
        assertEquals(List.of(), mainThreadRequests);
        assertEquals("10001", login(user).getString("zipcode"));

        // Blanking the in-memory username makes the next SplashScreen reload it. User and provider
        // come back, BrowseActivity starts and the splash finishes.
        userInfo.username = "";
        SplashScreen next = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(user, userInfo.username);
        assertEquals("Metro Cable New York", userInfo.provider);
        assertEquals(BrowseActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());
    }

    @Test
    public void signInFromTheSplashScreenShowsErrorsThenLoadsTheUserAndGoesOnToBrowse() throws Exception {
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        mainThreadRequests.clear();
        // The splash's sign-in button puts the login form in splash_fragment.
        splash.findViewById(R.id.splash_sign_in).performClick();
        Fragment login = shown(splash, R.id.splash_fragment);
        type(login, R.id.login_username, "sam");
        type(login, R.id.login_password, "wrong");
        login.getView().findViewById(R.id.login_submit).performClick();
        // A wrong password shows the server's error. After settle, no activity has started and the
        // username is still empty.
        waitFor(() -> ShadowToast.showedToast("Wrong username or password"));
        settle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("", userInfo.username);

        // The same form is reused with the right password. Success starts BrowseActivity, loads
        // the lineup id and stores the username in shared preferences under USERNAME.
        type(login, R.id.login_password, "popcorn");
        login.getView().findViewById(R.id.login_submit).performClick();
        waitForStart(splash, BrowseActivity.class);
        assertEquals("Success! Logged in as: sam", ShadowToast.getTextOfLatestToast());
        assertEquals("USA-NY10001-X", userInfo.lineupId);
        assertEquals("sam", RuntimeEnvironment.getApplication()
                .getSharedPreferences(userInfo.PREFS_NAME, 0).getString(userInfo.USERNAME, ""));
        assertEquals(List.of(), mainThreadRequests);
    }

    @Test
    public void signInFromSettingsNamesTheUserAndStays() throws Exception {
        SettingsActivity settings = settings();
        Fragment login = option(settings, 0);
        assertTrue(login instanceof LoginFragment);
        type(login, R.id.login_username, "sam");
        type(login, R.id.login_password, "popcorn");
        login.getView().findViewById(R.id.login_submit).performClick();
        // From settings, a successful sign-in shows the same toast but starts no activity.
        waitFor(() -> "Success! Logged in as: sam".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void providerWhoseChannelsCannotLoadSaysSo() throws Exception {
        // Zip 60601 yields one provider whose channels cannot be loaded, which ends in this toast.
        pickProvider((ProviderFragment) option(settings(), 2), "60601", 1);
        assertEquals("Could not set the provider", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpWithAnEmptyOrTakenNameShowsTheServersErrorAndStays() throws Exception {
        SettingsActivity settings = settings();
        Fragment signup = option(settings, 1);
        // Submitting empty fields shows the server's required message, and settle lets the task
        // end before the next check.
        signup.getView().findViewById(R.id.signup_submit).performClick();
        waitFor(() -> ShadowToast.showedToast("Username and password are required"));
        settle();

        // A name an existing account already holds is refused with the server's taken message, and
        // no activity is started.
        type(signup, R.id.signup_username, "sam");
        type(signup, R.id.signup_password, "other");
        signup.getView().findViewById(R.id.signup_submit).performClick();
        waitFor(() -> ShadowToast.showedToast("Username sam is taken"));
        settle();
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void settingsOptionsOpenTheirScreensAndShowPrivacyAndTerms() {
        SettingsActivity settings = settings();
        Class<?>[] screens = {LoginFragment.class, SignupFragment.class, ProviderFragment.class, EmailPhoneFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // Each pick is popped off the back stack so the list is showing again for the next
            // position.
            assertEquals(screens[i], option(settings, i).getClass());
            settings.getFragmentManager().popBackStack();
        }
        // newInstance with the splash argument still yields a SignupFragment.
        assertEquals(SignupFragment.class, SignupFragment.newInstance("splash").getClass());
        String[] texts = {settings.getString(R.string.privacy_text), settings.getString(R.string.terms_text)};
        for (int i = 0; i < texts.length; i++) {
            // Positions 4 and 5 open dialogs whose message is the privacy and terms string
            // resources.
            option(settings, 4 + i);
            TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
            assertEquals(texts[i], message.getText().toString());
        }
    }

    @Test
    public void setProviderChangesZipAndProviderOnTheDeviceAndTheServer() throws Exception {
        String user = signUp("mover");
        // Zip 94105 yields one provider. Picking it changes the provider and lineup id locally and
        // the zip code kept on the server.
        pickProvider((ProviderFragment) option(settings(), 2), "94105", 1);

        assertEquals("Bay Cable", userInfo.provider);
        assertEquals("USA-CA94105-X", userInfo.lineupId);
        assertEquals("94105", login(user).getString("zipcode"));
    }

    @Test
    public void setEmailAndPhoneSavesBothOnTheDeviceAndTheServer() throws Exception {
        String user = signUp("caller");
        SettingsActivity settings = settings();
        Fragment form = option(settings, 3);
        type(form, R.id.email_edittext, "caller@example.com");
        type(form, R.id.phone_edittext, "5550199");
        mainThreadRequests.clear();
        // The click stores the email in shared preferences and the phone in userInfo at once, with
        // no request on the main thread. The server gets them later, so it is polled.
        form.getView().findViewById(R.id.set_email_phone_button).performClick();

        assertEquals("caller@example.com", settings.getSharedPreferences(userInfo.PREFS_NAME, 0).getString(userInfo.EMAIL, ""));
        assertEquals("5550199", userInfo.phone);
        assertEquals(List.of(), mainThreadRequests);
        waitFor(() -> login(user).getString("phonenumber").equals("5550199"));
        assertEquals("caller@example.com", login(user).getString("email"));
    }

    @Test
    public void logOutClearsTheAccountAndTheNextStartShowsTheFirstRunScreen() throws Exception {
        signUp("leaver");
        // Points and a like are stored on the device first, so the logout can be seen clearing
        // them.
        userInfo.total_points = 30;
        userInfo.add_like("Zero Hour");
        SettingsActivity settings = settings();
        userInfo.store_locally(settings);
        // Position 6 logs out straight away, with no screen of its own, and shows Logged out.
        option(settings, 6);

        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
        assertEquals("", userInfo.username);
        assertEquals(0, userInfo.total_points);
        assertEquals(0, userInfo.likes.length());
        // A new SplashScreen starts no activity and shows the provider picker, as on a first run.
        SplashScreen next = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNull(shadowOf(next).getNextStartedActivity());
        assertTrue(shown(next, R.id.splash_fragment) instanceof ProviderFragment);
    }

    @Test
    public void profileShowsTheSignedInUsersTotals() throws Exception {
        String user = signUp("fan");
        // The profile shows these userInfo totals as set here, each with its label.
        userInfo.total_points = 70;
        userInfo.games_played = 3;
        userInfo.badges_earned = 7;
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();

        assertEquals(user, text(profile, R.id.profile_username));
        assertEquals("Total points: 70", text(profile, R.id.profile_points));
        assertEquals("Games played: 3", text(profile, R.id.profile_games));
        assertEquals("Badges: 7", text(profile, R.id.profile_badges));
    }

    @Test
    public void profileSignedOutSendsToSignIn() {
        // Signed out, the profile immediately starts settings with redirectionStatus 2 and a
        // Please login toast.
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please login"));
        assertEquals(2, next.getIntExtra("redirectionStatus", 0));

        // Starting SettingsActivity with that same intent opens it directly on the login form.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        assertTrue(shown(settings, R.id.settings_layout) instanceof LoginFragment);
    }
}
