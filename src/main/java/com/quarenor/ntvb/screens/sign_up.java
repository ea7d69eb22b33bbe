/*
 * Shows a registration form for username, password with confirmation, email and phone. A click
 * copies four values into the shared userInfo and then checks the confirmation. A mismatch shows
 * an error dialog. A match builds the registration pairs, which also carry the zipcode, lineupId
 * and channels that earlier screens left in userInfo. It then saves userInfo on the device, builds
 * login pairs and opens enter_zipcode.
 */
package com.quarenor.ntvb.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quarenor.ntvb.R;
import com.quarenor.ntvb.activities.SettingsActivity;
import com.quarenor.ntvb.basic_page;
import com.quarenor.ntvb.userInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class sign_up extends basic_page {
	EditText username;
	EditText password;
	EditText repassword;
	EditText email;
	EditText phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		
		username=(EditText)findViewById(R.id.username);
	    password=(EditText)findViewById(R.id.password);
	    repassword=(EditText)findViewById(R.id.repassword);
	    email=(EditText)findViewById(R.id.email);
	    phone=(EditText)findViewById(R.id.phone);
	    Button signUp=(Button)findViewById(R.id.signup);
	    
	    signUp.setOnClickListener(new onClickSignUp());
	}
	/**
	 * Persists userInfo through store_locally; it runs only once the confirmation matches.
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
			// The values are copied before the confirmation check, so even a rejected attempt
			// leaves them in userInfo in memory. They are only saved on success.
			userInfo.username=username.getText().toString();
        	userInfo.password=password.getText().toString();
        	userInfo.email=email.getText().toString();
        	userInfo.phone=phone.getText().toString();
        	String password_valid=repassword.getText().toString();
        	
        		select_genre select_genre_instance=new select_genre();
        		//check if the password is properly confirmed
        		if(!password_valid.equals(userInfo.password)){
        			
        			// The comparison is exact and case-sensitive, so a confirmation of "abc"
        			// against a password of "Abc" ends up here.
        			AlertDialog.Builder alert = new AlertDialog.Builder(sign_up.this);

    				alert.setTitle("ERROR");
    				alert.setMessage("Your password confirmation is not corect");
    				
    				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						Toast.makeText(sign_up.this, "Success", Toast.LENGTH_SHORT).show();
    					}
    				});
    				alert.show();
        		}
        		else{
        			//create list for user info
    		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    		        nameValuePairs.add(new BasicNameValuePair("username",userInfo.username));
    		        nameValuePairs.add(new BasicNameValuePair("password",userInfo.password));
    		        nameValuePairs.add(new BasicNameValuePair("email",userInfo.email));
    		        nameValuePairs.add(new BasicNameValuePair("phonenumber",userInfo.phone));
    		        nameValuePairs.add(new BasicNameValuePair("zipcode",userInfo.zipcode));
    		        nameValuePairs.add(new BasicNameValuePair("lineupId",userInfo.lineupId));
    		        // channels is added as its toString text.
    		        nameValuePairs.add(new BasicNameValuePair("channels",userInfo.channels.toString()));
    		        
        			//store info locally
    	        	store_zipcode();
                    
                    //login
                    List<NameValuePair> loginPairs = new ArrayList<NameValuePair>();
                    // The login pairs read the text fields again; these hold the same values that
                    // were copied into userInfo above.
                    loginPairs.add(new BasicNameValuePair("username",username.getText().toString()));
                    loginPairs.add(new BasicNameValuePair("password",password.getText().toString()));
                    Intent nextScreen = new Intent(getApplicationContext(), enter_zipcode.class);
        		    // enter_zipcode starts BrowseActivity straight away when it finds a stored
        		    // zipcode.
        		    startActivity(nextScreen);
                    }
            }
	}
	
}
