/*
 * Builds the launcher activity under Robolectric after StubServers.startAsProxy, drains the main
 * looper, then prints the activity's name and title. It then walks the window's view tree depth
 * first and prints each visible text view's text, or its hint in brackets when the text is empty.
 * The test asserts nothing; its printed lines are its result.
 */
package com.quarenor.ntvb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarenor.ntvb.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/**
 * Starts the app under Robolectric, its host here: first the server stand-ins, then the launcher,
 * and prints the texts that its first screen shows. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // Called before the activity is built, since SplashScreen.onCreate already calls
        // Globals.CheckServer.
        StubServers.startAsProxy();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Runs work still queued on the main thread, such as fragment commits, so their views are
        // in the tree before printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + splash.getClass().getSimpleName() + ": " + splash.getTitle());
        print(splash.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // With empty text and no hint this gives "[null]", which the following check drops, as
            // it would a text that reads "[null]".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.equals("[null]")) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
