/*
 * Shows a fixed roster of friend names in a ListView, each row with a coloured status circle for
 * online or offline. onCreate builds two parallel arrays, one name and one online flag per
 * position, and hands both to the inner adapter. The adapter inflates one friends_list_item row
 * per position and picks the circle drawable from the flag at the same index. The options menu
 * comes from menu_friends_list, and its settings item is consumed without doing anything.
 */
package com.quarenor.ntvb.screens;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarenor.ntvb.R;

public class FriendsListActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_list);

        // Order matters here: entry i pairs with entry i of list_of_online, and the adapter takes
        // its row count from this array's length.
        String[] list_of_friends = {"Dwight Schrute",
                                    "Jim Halpert",
                                    "Pam Beesly",
                                    "Erin Hannon",
                                    "Nellie Bertram",
                                    "Angela Martin",
                                    "Oscar Martinez",
                                    "Darryl Philbin",
                                    "Toby Flenderson",
                                    "Kevin Malone",
                                    "Phyllis Lapin",
                                    "Stanley Hudson",
                                    "Meredith Palmer",
                                    "Michael Scott",
                                    "Jan Levinson",
                                    "Ryan Howard",
                                    "Kelly Kapoor"};
        // There must be one flag per name. The 17 names get 17 flags, the first 13 true and the
        // last 4 false, so rows 0 to 12 show online and rows 13 to 16 show offline. A shorter
        // array would make getView index past its end for the last rows.
        Boolean[] list_of_online = {true, true, true, true, true, true,
                                    true, true, true, true, true, true,
                                    true, false, false, false, false};

        ListView friends_list = (ListView) findViewById(R.id.friends_list);
        friends_list.setAdapter(new MySimpleArrayAdapter(this, list_of_friends, list_of_online));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_friends_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled but opens nothing.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Row count and items come from names, which go to the superclass; online is only read by
     * index inside getView.
     */
    public class MySimpleArrayAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] names;
        private final Boolean[] online;

        public MySimpleArrayAdapter(Context context_in, String[] names_in, Boolean[] online_in) {
            super(context_in, R.layout.friends_list_item, names_in);
            this.context = context_in;
            this.names = names_in;
            this.online = online_in;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on each call. Passing parent with false resolves the layout
            // params against the list without attaching the row, since the ListView attaches it
            // itself.
            View rowView = inflater.inflate(R.layout.friends_list_item, parent, false);
            TextView friendName = (TextView) rowView.findViewById(R.id.friend_name);
            View statusView = rowView.findViewById(R.id.friend_status);


            friendName.setText(names[position]);

            // booleanValue on the boxed flag means a null entry would throw here. True picks
            // circle_online, as for position 0, and false picks circle_offline, as for position
            // 13.
            if(online[position].booleanValue()) {
                statusView.setBackgroundResource(R.drawable.circle_online);
            } else {
                statusView.setBackgroundResource(R.drawable.circle_offline);
            }

            return rowView;
        }
    }
}
