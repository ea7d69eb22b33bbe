/*
 * Tests run on the setup AppTestSupport gives each test: the launcher's first-run screen when no
 * user is stored, and Request's replies for working and failing calls.
 */
package com.quarenor.ntvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quarenor.ntvb.activities.SplashScreen;
import com.quarenor.ntvb.fragments.settings.ProviderFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestSupport {

    @Test
    public void launcherShowsTheFirstRunScreen() {
        // With nobody signed in before the test, the splash is expected to stay up: no activity is
        // started and it is not finishing.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle();

        assertTrue(splash.getFragmentManager().findFragmentById(R.id.splash_fragment) instanceof ProviderFragment);
        assertEquals("Sign in", text(splash, R.id.splash_sign_in));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void requestGetsAnswersFromTheListingsApiAndTheAppServer() throws Exception {
        // Covers both paths of Request: a GET with null data to the listings API, and a JSON POST
        // to the app server.
        JSONArray lineups = Request.sendToURL(Globals.TMS_URI_PREFIX + Globals.LINEUPS + "94105&" + Globals.API_KEY_SUFFIX, null);
        assertEquals("Bay Cable", lineups.getJSONObject(0).getString("name"));

        String reply = Request.sendToURLReturnData(Globals.URL_PREFIX + "login_tekgroup",
                new JSONObject().put("username", "sam").put("password", "popcorn"));
        assertEquals("10001", new JSONObject(reply).getString("zipcode"));
    }

    @Test
    public void aFailedRequestGivesNullOrEmptyText() {
        // Each request is expected to fail, and the failure shows as null from sendToURL and ""
        // from sendToURLReturnData, not as an exception.
        assertNull(Request.sendToURL(Globals.TMS_URI_PREFIX + Globals.LINEUPS + "00000", null));
        assertEquals("", Request.sendToURLReturnData(Globals.TMS_URI_PREFIX + "programs/NOPE", null));
    }
}
