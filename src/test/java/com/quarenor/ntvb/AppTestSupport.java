package com.quarenor.ntvb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/**
 * Runs each test against the server stand-ins, with nobody signed in and nothing stored.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /** Paths the app requested on the main thread, where Android allows no network access. */
    public static final List<String> mainThreadRequests = new CopyOnWriteArrayList<>();
    /**
     * Captured once, before any test replaces the default. Later tests therefore wrap the original
     * selector, not the previous wrapper.
     */
    private static final ProxySelector proxies = ProxySelector.getDefault();

    @Before
    public void startServersAndSignOut() throws Exception {
        StubServers.startAsProxy();
        mainThreadRequests.clear();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Records only calls made on the main looper's thread, and only the URI's path.
                if (Looper.getMainLooper().isCurrentThread()) {
                    mainThreadRequests.add(uri.getPath());
                }
                // Routing is unchanged: every choice is passed to the saved selector.
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                proxies.connectFailed(uri, address, e);
            }
        });
        // userInfo's fields are static, so each test starts from these values, not from what an
        // earlier test left.
        userInfo.username = "";
        userInfo.password = "";
        userInfo.email = "";
        userInfo.phone = "";
        userInfo.zipcode = "";
        userInfo.lineupId = "";
        userInfo.provider = "";
        userInfo.timezone = 0;
        userInfo.total_points = 0;
        userInfo.games_played = 0;
        userInfo.badges_earned = 0;
        userInfo.channels = new JSONObject();
        userInfo.likes = new JSONArray();
        userInfo.reminders = new JSONArray();
        userInfo.recentlyViewed.clear();
    }

    /** Signs a new user up on the server and signs it in on the device, as the sign-up screen leaves it. */
    public static String signUp(String name) throws Exception {
        // The nanoTime suffix makes each name new, so repeated runs against the same server do not
        // collide. For example, "ann" becomes "ann" followed by the current nanoTime.
        String user = name + System.nanoTime();
        Request.sendToURLReturnData(Globals.URL_PREFIX + "new_user_tekgroup",
                new JSONObject().put("username", user).put("password", "pw"));
        // Signing in here sets only the local fields. The server's reply to the sign-up is
        // ignored.
        userInfo.username = user;
        userInfo.password = "pw";
        return user;
    }

    /** Points the app at a loopback port where nothing listens, as if its servers were down. */
    public static void serversDown() throws IOException {
        // The port is bound, then released when the try ends, so nothing listens on it. Requests
        // that use http.proxyPort then fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** Runs the main looper, and lets background tasks and their delays pass, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds on the last
            // pass still succeeds.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // The pause lets background threads make progress between looper runs.
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row of a list or grid at a position, as drawn. */
    public static View row(ViewGroup list, int position) {
        // A null convertView makes the adapter draw a fresh row. list must be an AdapterView.
        return ((android.widget.AdapterView<?>) list).getAdapter().getView(position, null, list);
    }
}
