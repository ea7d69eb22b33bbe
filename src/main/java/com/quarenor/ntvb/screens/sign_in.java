/*
 * Shows a sign-in form whose username and password fields are prefilled from values stored on the
 * device, with a button that leads to sign_up. Pressing sign in does nothing while either field is
 * empty. Otherwise it gathers the entered username and password as name/value pairs.
 */
package com.quarenor.ntvb.screens;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarenor.ntvb.R;
import com.quarenor.ntvb.activities.SettingsActivity;
import com.quarenor.ntvb.basic_page;
import com.quarenor.ntvb.userInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class sign_in extends basic_page {
	EditText username;
	EditText password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);
		
		username=(EditText)findViewById(R.id.username);
	    password=(EditText)findViewById(R.id.password);
	    Button signIn=(Button)findViewById(R.id.signin);
	    Button signUp=(Button)findViewById(R.id.signup);
	    
	    // Stored userInfo is loaded before the fields are filled from it.
	    userInfo.get_locally(this);
	    Log.e("DEBUG", "load locally "+userInfo.zipcode);
	    if(userInfo.username!="")
	    	username.setText(userInfo.username);
	    
	    if(userInfo.password!="")
	    	password.setText(userInfo.password);
	    
	    signIn.setOnClickListener(new onClickSignIn());
	    signUp.setOnClickListener(new onClickSignUp());
	}
	/**
	 * Persists userInfo through store_locally.
	 */
	private void store_zipcode(){
		userInfo.store_locally(this);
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
		// Settings opens SettingsActivity; every other item goes to basic_page.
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
	private class onClickSignUp implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the registration screen on top of this one.
			Intent nextScreen = new Intent(getApplicationContext(), sign_up.class);
			startActivity(nextScreen);
		}
	}
	private class onClickSignIn implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Both fields are read fresh from the views on each click, and an empty one stops the
			// click here silently.
			if(username.getText().toString().equals("") || password.getText().toString().equals("")){
				
			}
			else{
				// credentials are collected but not sent anywhere yet
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        // The keys are "username" and "password", the same ones sign_up uses for its login
		        // pairs.
		        nameValuePairs.add(new BasicNameValuePair("username",username.getText().toString()));
		        nameValuePairs.add(new BasicNameValuePair("password",password.getText().toString()));
			}
		}
	}
}
