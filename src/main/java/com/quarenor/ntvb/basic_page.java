/*
 * Declares an empty activity subclass adding nothing to ActionBarActivity.
 */
package com.quarenor.ntvb;

import android.support.v7.app.ActionBarActivity;

public class basic_page extends ActionBarActivity {
	
}
