/*
 * Shows how many answers were correct and wrong, as passed in through the Intent extras. It offers
 * two ways on: back to BrowseActivity, or to leader_board with the same two counts forwarded.
 * Creating the screen also sets the shared static flag hasAdd.
 */
package com.quarenor.ntvb.screens;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarenor.ntvb.R;
import com.quarenor.ntvb.activities.BrowseActivity;
import com.quarenor.ntvb.activities.SettingsActivity;
import com.quarenor.ntvb.basic_page;

public class result extends basic_page {
	int correct;
	int wrong;
	/**
	 * Being static, the value is shared by every instance and readable from other classes.
	 * onCreate sets it to 1 and nothing here resets it.
	 */
	static public int hasAdd=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("err", "? 1 ?");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		// Missing extras default to 0, so the text then reads "correct:0,wrong:0".
		correct=this.getIntent().getIntExtra("correct", 0);
		wrong=this.getIntent().getIntExtra("wrong", 0);
		hasAdd=1;
		TextView text=(TextView)this.findViewById(R.id.text);
		// For example, correct 3 and wrong 2 give "correct:3,wrong:2".
		text.setText("correct:"+correct+",wrong:"+wrong);
		Button button=(Button)this.findViewById(R.id.button);
		
		View.OnClickListener ResultlistListener=new View.OnClickListener(){
			public void onClick(View v) {
				Intent nextScreen = new Intent(getApplicationContext(),BrowseActivity.class);
				startActivity(nextScreen);
			}
			
		};
		button.setOnClickListener(ResultlistListener);
		Button leader=(Button)this.findViewById(R.id.leader_board);
		View.OnClickListener leaderListener=new View.OnClickListener(){
			public void onClick(View v) {
				Intent nextScreen = new Intent(getApplicationContext(), leader_board.class);
				// The counts are read from the fields at click time, after onCreate has filled
				// them.
				nextScreen.putExtra("correct",correct);
				nextScreen.putExtra("wrong", wrong);
				startActivity(nextScreen);
			}
			
		};
		leader.setOnClickListener(leaderListener);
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
