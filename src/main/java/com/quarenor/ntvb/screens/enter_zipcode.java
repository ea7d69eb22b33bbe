/*
 * Collects a postal code, saves it through userInfo, looks up TV lineups for it in the background
 * and hands the result to select_provider. On creation it loads the stored values first. When a
 * zipcode is already stored, it fills the field and starts BrowseActivity at once, leaving this
 * screen underneath. A click stores whatever was typed and then runs the lookup, showing an error
 * dialog when the lookup returns null.
 */
package com.quarenor.ntvb.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.activities.BrowseActivity;
import com.quarenor.ntvb.activities.SettingsActivity;
import com.quarenor.ntvb.basic_page;
import com.quarenor.ntvb.userInfo;

import org.json.JSONArray;

public class enter_zipcode extends basic_page {
	EditText zipcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_zipcode);
		zipcode=(EditText)findViewById(R.id.zipcode);
		Button selectProvider=(Button)findViewById(R.id.select_provider);
		
		//load stored value
	    userInfo.get_locally(this);
	    Log.e("DEBUG", "load locally "+userInfo.zipcode);
	    // equals is called on the stored value, so get_locally must leave zipcode non-null.
	    if(!userInfo.zipcode.equals("")){
	    	zipcode.setText(userInfo.zipcode);
	    	Intent nextScreen = new Intent(getApplicationContext(), BrowseActivity.class);
	    	// finish is not called, so pressing back from BrowseActivity returns to this screen.
	    	startActivity(nextScreen);
	    }
	    
	    selectProvider.setOnClickListener(new onClickSelectProvider());
	}
	private void store_zipcode(){
		userInfo.store_locally(this);
	}
	private void auto_login(){
		userInfo.get_locally(this);
	    Log.e("DEBUG", "load locally "+userInfo.username);
	    
	    if(userInfo.username !="" && userInfo.password!=""){
	     //TODO: auto login
	    }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.menu_main, menu);
	return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		boolean result=true;
		// Settings opens SettingsActivity; every other item is left to basic_page.
		switch (item.getItemId()) {
		    case R.id.action_settings:
				Intent nextScreen = new Intent(getApplicationContext(), SettingsActivity.class);
				startActivity(nextScreen);
		        result=true;
		        break;
		    
		    default:
		        result= super.onOptionsItemSelected(item);
		}
		return result;
	}
	private class onClickSelectProvider implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The code is taken as typed with no checks, so an empty field is stored and sent as
			// an empty postal code.
			userInfo.zipcode=zipcode.getText().toString();
			
			// The code is stored before the request, so it is kept even when the lookup fails.
			store_zipcode();
			
			// Declared final so the anonymous task below can capture it.
			final String query_cmd="http://data.tmsapi.com/v1/lineups?country=USA&api_key=YOUR_API_KEY&postalCode="+userInfo.zipcode;
			new AsyncTask<Void, Void, JSONArray>() {
				@Override
				protected JSONArray doInBackground(Void... params) {
					// Off the main thread, where Android allows no network access.
					return Request.sendToURL(query_cmd, null);
				}

				// onPostExecute runs on the main thread, so showing a dialog or starting an
				// activity is allowed here.
				@Override
				protected void onPostExecute(JSONArray providers) {
					if(providers==null) {
						AlertDialog.Builder alert = new AlertDialog.Builder(enter_zipcode.this);
	
						alert.setTitle("ERROR");
						alert.setMessage("Cannot find providers, please check you zipcode");
				
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Toast.makeText(enter_zipcode.this, "Success", Toast.LENGTH_SHORT).show();
							}
						});
						alert.show();
					}
					else {
						//continue to select provider activity
						Intent nextScreen = new Intent(getApplicationContext(), select_provider.class);
						// A JSONArray cannot go into an Intent directly, so it travels as text and
						// select_provider parses it back.
						nextScreen.putExtra("providers", providers.toString());
						startActivity(nextScreen);
					}
				}
			}.execute();
		}
	}
	
}
