/*
 * Lists the TV lineups that enter_zipcode passes in as a JSON string extra, showing each lineup's
 * name. A tap records that lineup's lineupId in userInfo and fetches its channel list. Each
 * channel is filed as a channelInfo under its stationId in userInfo.channels, and then userInfo is
 * saved through store_locally. select_genre later uses those stationId keys to decide which shows
 * to keep.
 */
package com.quarenor.ntvb.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.activities.SettingsActivity;
import com.quarenor.ntvb.basic_page;
import com.quarenor.ntvb.channelInfo;
import com.quarenor.ntvb.userInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class select_provider extends basic_page {
	/**
	 * Starts as an empty array, so a parse failure in onCreate still leaves a valid, empty array
	 * to size and show.
	 */
	public JSONArray providers=new JSONArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("err", "? 1 ?");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_provider);
		//parse data from http response
		String internal_providers=this.getIntent().getStringExtra("providers");
		
		try{
			// A JSONException here keeps the empty array, giving zero titles and an empty list.
			providers=new JSONArray(internal_providers);

		}catch(JSONException e) {
			Log.e("log_tag", "Error parsing data "+e.toString());
		}
		
		// Sized from providers so that title i matches provider i; the click handler relies on
		// this to use the position directly.
		String[]titles=new String[providers.length()];
		try{
			//process list view
			
				for(int i=0; i<providers.length(); i++){
					   
						// An entry without "name" throws and ends the loop, leaving that title and
						// all later ones null.
						String tmp_name=providers.getJSONObject((i)).getString("name");
						titles[i]=tmp_name;
				   
				}
		}catch(JSONException e) {
			Log.e("log_tag", "Error parsing data "+e.toString());
		}
		Log.e("CONTENT", Integer.toString(providers.length()));
		
		ListView list=(ListView)this.findViewById(R.id.providers);
	    listViewAdapter new_adapter = new listViewAdapter(this, titles);
	    list.setOnItemClickListener(new listViewOnclick());
	    list.setAdapter(new_adapter);
	}
	private void store(){
		userInfo.store_locally(this);
	}
	/*
	 * store selected provider,
	 */
	private class listViewOnclick implements AdapterView.OnItemClickListener {
	    @Override
	    public void onItemClick (AdapterView<?> adapter, View v, int position,long a) {
	        //save provider assigned
	    	try{
	    		// position indexes providers directly because the titles were built in the same
	    		// order.
	    		userInfo.lineupId=providers.getJSONObject(position).getString("lineupId");
	    		
	    		String query_cmd="http://data.tmsapi.com/v1/lineups/"+userInfo.lineupId+"/channels?api_key=YOUR_API_KEY";
				JSONArray channels=Request.sendToURL(query_cmd, null);
				// A channel missing preferredImage, channel or stationId throws. The channels
				// before it stay added, and store is skipped.
				for(int i=0; i<channels.length(); i++){
					JSONObject obj = channels.getJSONObject(i);
					channelInfo newChannel=new channelInfo(obj.getString("preferredImage"), obj.getString("channel"));
					// stationId is the key that select_genre looks up when it filters shows.
					userInfo.channels.put(obj.getString("stationId"), newChannel);
				}
	    		
	    		// Reached only after every channel parsed, so userInfo is saved with the full
	    		// channel set.
	    		store();
	    	}catch(JSONException e) {
				Log.e("log_tag", "Error parsing data "+e.toString());
			}
	    	
	    }
	}
	
	class listViewAdapter extends ArrayAdapter<String> {
		
	    Context context; 
	    String [] titleArray; 

	    listViewAdapter (Context c, String[] title) { 
	        // Same pairing as in select_genre: the row layout and the id of the text view that
	        // shows each title.
	        super(c, R.layout.single_row, R.id.list_activity_title, title); 
	        this.titleArray = title; 
	        this.context = c;
	    } 
	    public View getView(int position, View convertView, ViewGroup parent) 
	    { 
	    	LayoutInflater layoutInflater = (LayoutInflater) 
	        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    
	        View row = layoutInflater.inflate(R.layout.single_row, parent, false); 
	        TextView myTitle = (TextView) row.findViewById(R.id.list_activity_title); 
	        myTitle.setText(titleArray[position]);
	        return row; 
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
}
