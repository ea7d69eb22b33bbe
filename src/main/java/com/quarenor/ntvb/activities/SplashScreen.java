/*
 * Launcher screen. A user already stored on the device skips it and goes to browsing; anyone else
 * gets the provider picker and a sign-in button that swaps in the login fragment.
 */
package com.quarenor.ntvb.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.fragments.settings.LoginFragment;
import com.quarenor.ntvb.fragments.settings.ProviderFragment;
import com.quarenor.ntvb.userInfo;

/**
 * First screen. A stored user goes straight on to browsing; anyone else picks a zip code and
 * provider, then signs up, or signs in.
 */
public class SplashScreen extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Globals.CheckServer();

        // finish() takes the splash out of the task so Back from browsing does not return to it;
        // return skips building this screen's views.
        if (userInfo.isUserInfo(this)) {
            startActivity(new Intent(this, BrowseActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_splash_screen);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.splash_fragment, ProviderFragment.newInstance("splash")).commit();
        }
        findViewById(R.id.splash_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Put on the back stack, so Back returns to the provider picker.
                getFragmentManager().beginTransaction()
                        .replace(R.id.splash_fragment, LoginFragment.newInstance("SplashScreen"))
                        .addToBackStack("Login state").commit();
            }
        });
    }
}
