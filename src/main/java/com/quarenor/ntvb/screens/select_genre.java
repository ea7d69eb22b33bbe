/*
 * Offers genres in three lists: featured picks, recently viewed and all genres, all drawn by the
 * same single_row adapter. A tap on any list passes that row's label to processOnlick. That method
 * builds a request address from Globals.URL_PREFIX and the label, fetches shows in the background,
 * records the label through userInfo.add_recent_view, and keeps the shows whose channel the user
 * has. Each click listener maps position back into the source its adapter was given, so the two
 * must stay in the same order.
 */
package com.quarenor.ntvb.screens;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.activities.SettingsActivity;
import com.quarenor.ntvb.basic_page;
import com.quarenor.ntvb.userInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class select_genre extends basic_page {
	/**
	 * listViewOnclick_all uses the row position as an index into this array, so reordering it
	 * changes which label a tap sends.
	 */
	String[] all_listcontent={"Action", "Adventure","Children", "Comedy", "Cooking","Documentary","Drama","Gameshow","Horror",
							"Music","Mystery","Nature","News","Romance","Science","Science Fiction","Sports","Talk"};
	String[] featured_listcontent={"Our picks","Movies"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.select_genre);
			
		    ListView featured_list=(ListView)this.findViewById(R.id.featured);
		    featured_list.setOnItemClickListener(new listViewOnclick_featured());
		    listViewAdapter_featured new_adapter_featured = new listViewAdapter_featured(this, featured_listcontent);
		    featured_list.setAdapter(new_adapter_featured);
		    
		    int recent_list_size=userInfo.recentlyViewed.size();
		    // With nothing viewed yet, the recent list gets no adapter and no listener, so it
		    // stays empty.
		    if(recent_list_size>0){
			    ListView recent_list=(ListView)this.findViewById(R.id.recently_viewed);
			    recent_list.setOnItemClickListener(new listViewOnclick_recent());
			    listViewAdapter_featured new_adapter_recent = new listViewAdapter_featured(this, 
			    		userInfo.recentlyViewed.toArray(new String[recent_list_size]));
			    recent_list.setAdapter(new_adapter_recent);
		    }
		    
		    
		    ListView all_list=(ListView)this.findViewById(R.id.all_genres);
		    all_list.setOnItemClickListener(new listViewOnclick_all());
		    listViewAdapter_featured new_adapter_all = new listViewAdapter_featured(this, all_listcontent);
		    all_list.setAdapter(new_adapter_all);
		    
	}
	
	private void processOnlick(final String item){
		//create query string to request guid
		final String request_guid=Globals.URL_PREFIX+item.replace(" ", "");
		//do query off the main thread, where Android allows no network access
		new AsyncTask<Void, Void, JSONArray>() {
			@Override
			protected JSONArray doInBackground(Void... params) {
				return Request.sendToURL(request_guid, null);
			}

			@Override
			protected void onPostExecute(JSONArray shows) {
				//adjust content according to search history
				userInfo.add_recent_view(item);
				//check channel info, display those not blocked and subscribed by user
				JSONArray needShow=new JSONArray();
				try{
					// A failed request leaves shows null, and nothing to check.
					for(int i=0; shows!=null && i<shows.length(); i++){
						JSONObject obj = shows.getJSONObject(i);
						// optString with a null fallback gives null when "network" is absent. Such
						// shows are kept only if their stationId is a key in userInfo.channels,
						// which select_provider fills. A show lacking both keys throws
						// JSONException, ending the loop with only the shows checked so far.
						if(obj.optString("network", null)!=null) needShow.put(obj);
						else if(userInfo.channels.opt(obj.getString("stationId"))!=null) needShow.put(obj);
					}
				}catch(JSONException e) {
					Log.e("log_tag", "Error parsing data "+e.toString());
				}
			}
		}.execute();
	}
	
	private class listViewOnclick_all implements AdapterView.OnItemClickListener {
	    @Override
	    public void onItemClick (AdapterView<?> adapter, View v, int position,long a) {
	    	// The label sent is the array entry at the tapped row.
	    	processOnlick(all_listcontent[position]);
	    }
	}
	private class listViewOnclick_recent implements AdapterView.OnItemClickListener {
	    @Override
	    public void onItemClick (AdapterView<?> adapter, View v, int position,long a) {
	    	processOnlick(userInfo.recentlyViewed.get(position));
	    }
	}
	private class listViewOnclick_featured implements AdapterView.OnItemClickListener {
	    @Override
	    public void onItemClick (AdapterView<?> adapter, View v, int position,long a) {
	    	processOnlick(featured_listcontent[position]);
	    }
	}
	
	class listViewAdapter_featured extends ArrayAdapter<String> {
		
	    Context context; 
	    String [] titleArray; 

	    listViewAdapter_featured (Context c, String[] title) { 
	        // The two ids tell ArrayAdapter which layout and text view hold each string; getView
	        // below inflates the same pair itself.
	        super(c, R.layout.single_row, R.id.list_activity_title, title); 
	        this.titleArray = title; 
	        this.context = c;
	    } 
	    public View getView(int position, View convertView, ViewGroup parent) 
	    { 
	    	LayoutInflater layoutInflater = (LayoutInflater) 
	        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    
	        // A new row is made on each call, and its title comes from titleArray at the same
	        // position.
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
