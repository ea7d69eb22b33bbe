/*
 * Shows one genre's TV listings as a grid of program cards, with an ad banner, pull-to-refresh and
 * a button that opens the category picker. onCreate reads the genre argument and starts PullShows
 * when a connection is up. PullShows first fetches the genre's JSON array into shows_hash on a
 * background thread. Back on the main thread it runs sortByMode and then displayByMode to build
 * shows_to_display and programInfo_to_display, and then resets the grid adapter. A tap on a grid
 * cell hands the show's tmsId and its ProgramInfoHolder to the host activity, which onAttach
 * requires to implement OnProgramsFragmentInteractionListener.
 */
package com.quarenor.ntvb.fragments.browse;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.ProgramInfoHolder;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.activities.BrowseActivity;
import com.quarenor.ntvb.adapters.ProgramsAdapter;
import com.quarenor.ntvb.userInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be built through newInstance so the genre argument is set; onCreate copies it into
 * mCategory, and pullShowByGenreData calls replace on it, so a null category fails there.
 */
public class ProgramsFragment extends Fragment {
    /**
     * The fragment argument holding the genre to browse.
     */
    private static final String ARG_PARAM1 = "GENRE";
    /**
     * Holders with channel, duration and air time, built in the same loop as shows_to_display; the
     * click listener reads both lists at the same position.
     */
    List<ProgramInfoHolder> programInfo_to_display;
    /**
     * Program objects shown in the grid; each displayByMode run replaces this with a new list, so
     * the adapter must be set again to see it.
     */
    List<JSONObject> shows_to_display = new ArrayList<>();
    GridView mGrid;
    /**
     * Working copy of the current category's shows; sortByMode and displayByMode each reassign it.
     */
    JSONArray allShows;
    /**
     * Fetched arrays keyed by category; Hashtable methods are synchronized, and the background
     * fetch writes this while the sort and display steps read it on the main thread.
     */
    Hashtable<String, JSONArray> shows_hash;

    AdView mAdView;
    View view;
    TextView category_view;
    private OnProgramsFragmentInteractionListener mListener;

    String
            [] all_listcontent = new String [] {"Action","Children","Comedy","Cooking","DIY","Documentary",
            "Drama","Gameshow","Horror","Music","Mystery","Nature","News","Romance","Science Fiction","Sports",

    };
    String[] featured_listcontent = new String[]{"Our picks","Movies"};
    private String mCategory;
    /**
     * Upper bound on grid items; displayByMode lowers it to the number of distinct shows, and each
     * pull-to-refresh raises it by two.
     */
    int num_shows_to_display = 12;

    enum sortingMode{
        viewers,
        trending,
        rating,
        alphabetical
    }
    /**
     * Only alphabetical reorders shows in sortByMode; the other modes keep the fetched order.
     */
    sortingMode sorting;
    enum browseMode{
        genre,
        title,
        time,
        channel
    }
    browseMode browsing;
    /**
     * Key into shows_hash for sorting and display; onCreate sets it to the category so it matches
     * the key the fetch writes.
     */
    String hash_key;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v("ProgramsFragment", "Entering onCreateView()");

        final BrowseActivity parent = (BrowseActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_programs, container, false);
        RelativeLayout mRelativeLayout = (RelativeLayout) view.findViewById(R.id.category_layout);
        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        AdView mAdView = (AdView) view.findViewById(R.id.adView);


        // With no active connection the content, swipe area and ad are hidden, an error panel
        // takes their place, and no data load is started from this view.
        if (!isNetworkAvailable()){
            //Set visibility
            mRelativeLayout.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);

            final LinearLayout error_layout = (LinearLayout) view.findViewById(R.id.network_connection_error_layout);
            error_layout.setVisibility(View.VISIBLE);

            //Set button listener to update layout
            final Button network_try_again = (Button) view.findViewById(R.id.network_connection_button);
            network_try_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Connectivity is checked again on each tap; the host activity is asked to
                    // reattach this fragment only when a connection is found, otherwise a short
                    // toast reports the failure.
                    if (isNetworkAvailable()){
                        parent.reAttachProgramsFragment();
                    }else{
                        Toast.makeText(getActivity(),"Could not connect to internet.",Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }else {
            //prepare for pushing data
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            //setup swipe listener
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshContent();
                }

                private void refreshContent() {
                    // swipe to refresh shows

                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            Log.v("TAG", "refresh!!");
                            num_shows_to_display = num_shows_to_display + 2;
                            // This anonymous subclass keeps PullShows' fetch, sort, display and
                            // adapter reset, and stops the refresh spinner after them.
                            new PullShows() {
                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);
                                    Log.v("TAG", "" + shows_to_display.size());

                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }.execute();
                        }
                    }, 1500);
                }
            });

            //Set location where user clicks on image to go to category
            View.OnClickListener goToCategory = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces the whole browse layout with the category picker and records the
                    // change on the back stack, so Back returns to this grid.
                    CategoryFragment categoryfragment = new CategoryFragment();
                    FragmentTransaction ft_category = getFragmentManager().beginTransaction();
                    ft_category.replace(R.id.browse_main_layout,categoryfragment);
                    ft_category.addToBackStack("category state");
                    ft_category.commit();
                }
            };

            ImageButton setCategory = (ImageButton)view.findViewById(R.id.set_category_button);
            setCategory.setColorFilter(getResources().getColor(R.color.new_very_light_blue));
            setCategory.setOnClickListener(goToCategory);

            // setup grid adapter
            mGrid = (GridView)view.findViewById(R.id.programs_fragment_grid);
            // shows_to_display stays empty until the load started in onCreate has arrived; that
            // load sets the grid's adapter again.
            mGrid.setAdapter(new ProgramsAdapter(inflater,getActivity(),R.layout.view_tv_show,shows_to_display));
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener is cleared in onDetach, so taps after detaching do nothing.
                    if (mListener != null) {
                        String id_input = null;
                        try {
                            // A show without "tmsId" logs the error, and the listener then
                            // receives a null id.
                            id_input = shows_to_display.get(position).getString("tmsId");

                        } catch (JSONException e) {
                            Log.e("ERROR", "sending tmsId " + e.toString());
                        }
                        mListener.onProgramClick(id_input,programInfo_to_display.get(position));
                    }
                }
            });


            category_view = (TextView) view.findViewById(R.id.category_textview);

            // mCategory stays null when the fragment was created without arguments.
            category_view.setText(mCategory);

        }
        return view;

    }
    /**
     * Stores the genre under ARG_PARAM1 in the arguments bundle, which the framework keeps and
     * hands back when it recreates the fragment.
     */
    public static ProgramsFragment newInstance(String category) {
        ProgramsFragment fragment = new ProgramsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1,category);
        fragment.setArguments(args);
        return fragment;
    }


    public ProgramsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!= null) {
            mCategory = getArguments().getString(ARG_PARAM1);
        }

        // Fresh containers on each creation; shows_hash starts empty, so nothing can be displayed
        // until the fetch has stored an array.
        allShows = new JSONArray();
        shows_hash = new Hashtable<>();
        hash_key = mCategory;
        browsing = browseMode.genre;
        sorting = sortingMode.alphabetical;

        // Data is fetched off the main thread, where Android allows no network access, and only
        // when a connection is up.
        if (isNetworkAvailable()){
            new PullShows().execute();
        }

    }

    /**
     * Fetches the category's shows off the main thread, where Android allows no network access,
     * then builds the display lists and sets the grid's adapter on the main thread.
     */
    private class PullShows extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            pullShowByGenreData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            initializePrograms();
            // The task can finish after the view is gone or the fragment has detached. The lists
            // are rebuilt either way, but the adapter is reset only when both grid and activity
            // exist.
            if (mGrid != null && getActivity() != null) {
                mGrid.setAdapter(new ProgramsAdapter(getActivity().getLayoutInflater(), getActivity(),
                        R.layout.view_tv_show, shows_to_display));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        Log.v("BACK","YEs");
        try {
            // Fails at once with a message naming the activity when it does not implement the
            // listener interface.
            mListener = (OnProgramsFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnProgramsFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Dropped so the fragment keeps no reference to a detached activity; the grid click
        // handler checks it for null.
        mListener = null;
    }

    private void  pullShowByGenreData(){

        // Spaces are stripped from the genre, so "Science Fiction" requests ScienceFiction; when
        // userInfo.lineupId is non-empty it is appended after a "?" as the query.
        String url = Globals.URL_PREFIX + mCategory.replace(" ", "");
        if (!userInfo.lineupId.equals("")){
            url =  Globals.URL_PREFIX + mCategory.replace(" ","") +"?"+ userInfo.lineupId;
        }
        Log.v("BrowseURICall","Making uri call to " + url);


        // Runs on the PullShows background thread and blocks until Request.sendToURL returns.
        JSONArray shows = Request.sendToURL(url,null);
        // A null response leaves any earlier list for this category in place, or an empty one.
        if (shows != null) {
            shows_hash.put(mCategory, shows);
        } else if (!shows_hash.containsKey(mCategory)) {
            shows_hash.put(mCategory, new JSONArray());
        }


        Log.e("DEBUG","loaded one show");

    }


    private void  sortByMode(){
        ArrayList<JSONObject> sortList = new ArrayList<>();
        // The category's array is taken out of the table, and a sorted copy is put back under the
        // same key, so displayByMode reads the sorted order.
        allShows = shows_hash.get(hash_key);
        shows_hash.remove(hash_key);
        Log.v("TAG", "" + allShows.length());
        try {
            // A JSONException stops the copy at the first entry that is not an object, so only the
            // entries before it are sorted and kept.
            for (int i = 0; i < allShows.length(); i++){
                sortList.add(allShows.getJSONObject(i));
            }
        } catch (JSONException e) {
            Log.e("ERROR","SORT PARSING DATA " + e.toString());
        }


        // case alph
        // create json array from shows

        if (sorting == sortingMode.alphabetical){
            Log.e("DEBUG","sort by alph");
            Collections.sort(sortList, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    String valA = "";
                    String valB = "";
                    int result;
                    // compare by program title
                    try {
                        JSONObject programA = a.getJSONObject("program");
                        JSONObject programB = b.getJSONObject("program");
                        valA = programA.getString("title");
                        valB = programB.getString("title");
                        // String.compareTo orders by UTF-16 code units, so uppercase titles come
                        // before lowercase ones, e.g. "Zoo" sorts before "apple".
                        result = valA.compareTo(valB);

                    } catch (JSONException e) {
                        Log.e("ERROR","SORT PASING DATA " + e.toString());
                        // When either side lacks program or title, the pair is reported as the
                        // first being greater than the second.
                        result = 1;
                    }

                    return result;
                }
            });

        } else if (sorting == sortingMode.rating){

        } else if (sorting == sortingMode.trending){

        } else if(sorting == sortingMode.viewers){

        }

        // assign sorted data into allshows
        allShows = new JSONArray(sortList);
        shows_hash.put(hash_key,allShows);

    }

    private void displayByMode(){
        JSONArray shows = shows_hash.get(hash_key);
        HashSet<String> seriesId = new HashSet<>();
        HashSet<String> tmsId = new HashSet<>();
        HashSet<String> startTimes = new HashSet<>();

        Log.d("JKLJLKJL22", hash_key);

        allShows = new JSONArray();
        // rule out shows with same seriesID
        for (int i = 0; i < shows.length(); i++){
            try {
                JSONObject obj = shows.getJSONObject(i);
                JSONObject program = obj.getJSONObject("program");
                Log.d("JKLJLKJL22", obj.toString());
                Log.d("JKLJLKJL22", program.toString());

                String sid = program.getString("seriesId");
                String tmsid = program.getString("tmsId");
                if ((!seriesId.contains(sid))&&(!tmsId.contains(tmsid))){
                    Log.d("JKLJLKJL22", "Add");
                    tmsId.add(tmsid);
                    seriesId.add(sid);
                    allShows.put(obj);
                }
            } catch (JSONException e) {
                // A program without seriesId throws before its tmsId is read, so this path reads
                // the entry again and dedups on tmsId alone; such shows add nothing to the series
                // set. An entry lacking program or tmsId is dropped.
                try{
                    Log.d("JKLJLKJL22", e.toString());

                    JSONObject obj = shows.getJSONObject(i);
                    JSONObject program = obj.getJSONObject("program");
                    String tmsid = program.getString("tmsId");
                    if (!tmsId.contains(tmsid)){
                        Log.d("JKLJLKJL22", "Add");
                        tmsId.add(tmsid);
                        allShows.put(obj);
                    }
                }catch(JSONException e1){
                    Log.d("JKLJLKJL", e1.toString());
                }
            }
        }

        Log.e("DEBUG","num shows to display " + allShows.toString());
        programInfo_to_display = new ArrayList<>();
        shows_to_display = new ArrayList<>();
        try {
            Log.v("JKLJLKJL", "" + num_shows_to_display);

            // Clamps the requested count, so 12 requested from 7 distinct shows becomes 7; the
            // lowered value stays in the field for later refreshes.
            if(num_shows_to_display > allShows.length()){
                num_shows_to_display = allShows.length();
            }
            Log.v("JKLJLKJL", "" + num_shows_to_display);

            Log.v("JKLJLKJL",""+allShows.length());

            for (int show_index = 0; show_index < num_shows_to_display; show_index++){
                JSONObject item = allShows.getJSONObject(show_index);
                JSONObject program = item.getJSONObject("program");

                ProgramInfoHolder holder = new ProgramInfoHolder();

                // The first listed channel is used both for the holder and for the card.
                String channel = (item.getJSONArray("channels").getString(0));
                holder.setChannel(channel);//set channel
                holder.setDuration(item.getString("duration")); // set duration
                Date endDate = Globals.convertToDateObject(item.getString("startTime"));
                Calendar cal = Calendar.getInstance();
                cal.setTime(endDate);
                // startTime is shifted by userInfo.timezone hours before it is stored as
                // Date.toString text; an offset of -5 moves 18:00 to 13:00.
                cal.add(Calendar.HOUR_OF_DAY, userInfo.timezone);
                holder.setAirtime(cal.getTime().toString());//set air time
                programInfo_to_display.add(holder);

                String timeLeft = getTimeLeftMessage(item.getString("endTime"));
                // Writes timeLeft and channel into the program object itself, and the adapter
                // receives that object through shows_to_display.
                program.put("timeLeft",timeLeft);
                program.put("channel",channel);



                if(program.has("seriesId")){
                    Log.d("JKLJLKJL", program.getString("title") + " " + program.getString("tmsId") + " " + program.getString("seriesId"));
                }else{
                    Log.d("JKLJLKJL", program.getString("title") + " " + program.getString("tmsId"));
                }

                shows_to_display.add(program);

            }


        } catch (JSONException e) {
            // A JSONException ends the loop, so the lists keep the shows built before the failing
            // entry.
            Log.e("ERROR","show data " + e.toString());
        }
    }

    /**
     * Counts whole minutes from now to the timezone-shifted end time, truncated toward zero. An
     * end 30 minutes ahead gives "30 minutes left", 90 seconds ahead gives "1 minutes left", and
     * 15 minutes behind gives "Starts in 15 minutes".
     */
    String getTimeLeftMessage(String endTime){
        Date endDate = Globals.convertToDateObject(endTime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        cal.add(Calendar.HOUR_OF_DAY, userInfo.timezone);
        endDate = cal.getTime();

        Date startDate = new Date();
        long diffMinutes = (endDate.getTime() - startDate.getTime()) /(60 * 1000);
        String message = diffMinutes + " minutes left";

        if (diffMinutes < 0){
            diffMinutes = diffMinutes * -1;
            message =  "Starts in " + diffMinutes + " minutes";
        }
        return message;
    }

    /**
     * Reports whether the active network is connected. It calls getActivity, so it is only usable
     * while the fragment is attached, from onAttach to onDetach.
     */
    private boolean isNetworkAvailable() {
        Log.v("NetworkChecker","Checking if there is internet...");
        boolean hasInternet = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()){
            hasInternet = true;
        }else{
            hasInternet = false;
        }
        if (hasInternet){
            Log.v("NetworkChecker", "App has internet!");
        }else{
            Log.e("NetworkChecker", "Could not detect internet!");
        }

        return hasInternet;
    }

    /**
     * Runs once the fetch has stored the category's array, since displayByMode reads it.
     */
    private void initializePrograms(){
        // Sorting comes first because displayByMode keeps the first occurrence of each series, so
        // the sorted order decides which entry of a series is kept.
        sortByMode();

        //load data
        Log.e("DEBUG","inONCREATE" + allShows.toString());
        displayByMode();
        Log.e("DEBUG","load data done!");
    }
    /**
     * Implemented by the host activity; it receives the tapped show's tmsId, which may be null,
     * and the holder at the same position in programInfo_to_display.
     */
    public interface OnProgramsFragmentInteractionListener{
        void onProgramClick(String id,ProgramInfoHolder programInfo);

    }

}
