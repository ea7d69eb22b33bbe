/*
 * Loads one program's details and images from a TV listings service, fills a scrollable profile
 * with them, and forwards the reminder, trivia and share taps to the host activity. onCreateView
 * binds the views and starts InitializeProgramUI, which fetches both JSON documents off the main
 * thread, then posts grabFromJSONObjects and setButtonOnClickListeners to the UI thread and
 * finally reveals the scroll view. onResume separately asks the app's own server for the user's
 * reminders. Both paths write the shared liked flag and repaint the reminder button from it, and
 * the reminder tap passes the flag on and then flips it.
 */
package com.quarenor.ntvb.fragments.browse;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.ImageDownloader;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.userInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProgramProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProgramProfileFragment extends Fragment {

    //Parameter arguments -- first two are needed, last two are optional
    public static final String ARG_PARAM1 = "tmsID";
    /**
     * newInstance sets only tmsID and channelNum. duration and airtime are read with an
     * empty-string default, and an empty value hides the matching line in the profile.
     */
    public static final String ARG_PARAM2 = "channelNum";
    public static final String ARG_PARAM3 = "duration";
    public static final String ARG_PARAM4 = "airtime";
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    private String tmsID;
    private String channelNum;
    private String duration;
    private String airtime;

    private ScrollView scroll;

    private TextView vTitle;
    private TextView vDuration;
    private TextView vAirtime;
    private TextView vYear;
    private TextView vDescription;
    private TextView vGenres;
    private TextView vSimilarProgramsField;
    private TextView vSimilarPrograms;
    private TextView vCastField;
    private TextView vCast;
    private TextView vChannel;
    private ImageView vImage;

    private ImageButton traySetReminder;
    private ImageButton trayPlayTrivia;
    private ImageButton trayShare;

    /**
     * Starts as an empty object in onCreate, so if the fetch fails, every lookup in
     * grabFromJSONObjects throws JSONException and that section is logged and skipped or hidden.
     */
    private JSONObject program_details;
    private String imageAspectTV;
    private JSONArray program_images;
    //Variables passed to the listener on button clicks
    private String programName;
    /**
     * Set only when the images JSON has a first entry, and handed to the share listener.
     */
    private String main_image_url;
    /**
     * Says whether the user has a reminder for this program. It chooses the reminder button's
     * drawable and is passed to onSetReminderClick.
     */
    private Boolean liked;



    private OnProgramProfileFragmentInteractionListener mListener;

    public ProgramProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with the two required arguments. Callers that want duration or airtime
     * shown must add ARG_PARAM3 and ARG_PARAM4 to the arguments bundle themselves.
     */
    public static ProgramProfileFragment newInstance(String param1, String param2) {
        ProgramProfileFragment fragment = new ProgramProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, all four strings stay null.
        if (getArguments() != null) {
            tmsID = getArguments().getString(ARG_PARAM1);
            channelNum = getArguments().getString(ARG_PARAM2);
            duration = getArguments().getString(ARG_PARAM3, "");
            airtime = getArguments().getString(ARG_PARAM4, "");
        }
        // These defaults are kept whenever a fetch throws, because the fetch methods assign only
        // on success.
        program_details = new JSONObject();
        program_images = new JSONArray();

        //Currently is 4x3 for tv need to possibly change
        imageAspectTV = "imageAspectTV=4x3&";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_program_profile, container, false);

        scroll = (ScrollView) view.findViewById(R.id.program_scrollview);
        vImage = (ImageView) view.findViewById(R.id.program_image);
        vTitle = (TextView) view.findViewById(R.id.program_title);
        vChannel = (TextView) view.findViewById(R.id.program_channel);
        vDuration = (TextView) view.findViewById(R.id.program_duration);
        vAirtime = (TextView) view.findViewById(R.id.program_airtime);
        vYear = (TextView) view.findViewById(R.id.program_year);
        vDescription = (TextView) view.findViewById(R.id.program_description);
        vGenres = (TextView) view.findViewById(R.id.program_genres);
        vSimilarProgramsField = (TextView) view.findViewById(R.id.program_similar_programs_field);
        vSimilarPrograms = (TextView) view.findViewById(R.id.program_similar_programs);
        vCastField = (TextView) view.findViewById(R.id.program_cast_field);
        vCast = (TextView) view.findViewById(R.id.program_cast);

        traySetReminder = (ImageButton) view.findViewById(R.id.tray_set_reminder_button);
        trayPlayTrivia = (ImageButton) view.findViewById(R.id.tray_play_trivia_button);
        trayShare = (ImageButton) view.findViewById(R.id.tray_share_button);

        //Initialize details and images of the program

        new ProgramProfileFragment.InitializeProgramUI().execute();
        // The view is returned before the data arrives; the texts and image are filled in later on
        // the UI thread by InitializeProgramUI.
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity is the only listener. A host without the interface fails here with
            // a ClassCastException that names the activity.
            mListener = (OnProgramProfileFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnProgramProfileFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity.
        mListener = null;
    }


    private void initializeProgramDetailsJSON() {
        // Requests the program details keyed by tmsID, with the api_key query parameter. This is a
        // network read, so it runs on InitializeProgramUI's background thread.
        String program_details_url = "http://data.tmsapi.com/v1.1/"+"programs/"+tmsID+"?api_key="+"YOUR_TMS_API_KEY";
        try {
           // On any exception, program_details keeps its previous value and the failure is only
           // logged.
           program_details = Globals.readJsonFromUrl(program_details_url);
        } catch (Exception e) {
            Log.e("ERROR", "Unable to read url from program details "+e.toString());
        }
    }

    private void initializeProgramImagesJSON() {
        // imageAspectTV ends with "&", so it sits between "images?" and "api_key=" and asks for
        // 4x3 images.
        String program_images_url = "http://data.tmsapi.com/v1.1/"+"programs/"+tmsID+"/images?"+imageAspectTV+"api_key="+"YOUR_TMS_API_KEY";

        try {
        program_images = Globals.readJsonArrayFromURL(program_images_url);
        } catch (Exception e) {
            Log.e("ERROR", "Unable to read url from program images "+e.toString());
        }
    }

    private void grabFromJSONObjects() {
        //Initialize our program image
        try {
            // Only the first image is used. Its relative "uri" is joined to the image host, and
            // the download into vImage runs asynchronously.
            main_image_url = "http://ntvb.tmsimg.com/" + program_images.getJSONObject(0).getString("uri");
            new ImageDownloader(vImage).execute(main_image_url);
        } catch (JSONException e) {
            Log.e("ERROR", "Error getting program image "+e.toString());
        }

        //Initialize our program title
        try {
            programName = program_details.getString("title");
            vTitle.setText(programName);
            // Takes the reminder state from the locally held likes. onResume may overwrite it with
            // the server's answer, and whichever finishes last sets the button drawable.
            if (userInfo.has_like(programName)) {
                liked = true;
            }else {
                liked = false;
            }
            if (liked) {
                traySetReminder.setBackgroundResource(R.drawable.tray_set_reminder_pressed);
            }else {
                traySetReminder.setBackgroundResource(R.drawable.tray_set_reminder);
            }
        } catch (JSONException e) {
            Log.e("ERROR", "Error getting Program Details " + e.toString());
        }

        //Initialize our program Channel, Duration, and Airtime
        if (!"".equals(channelNum)){
            // Channel, duration and airtime follow one rule: a non-empty value is shown with its
            // label, and an empty one sets the view to GONE so it takes no space.
            vChannel.setText("Channel: "+channelNum);
        }
        else {
            vChannel.setVisibility(View.GONE);
        }
        if (!"".equals(duration)){
            vDuration.setText("Duration: "+duration+" minutes");
        }
        else {
            vDuration.setVisibility(View.GONE);
        }
        if (!"".equals(airtime)){
            Log.v("AIRTIME", airtime);
            // Takes the characters at index 11 to 15, the HH:mm part of an ISO-style timestamp; a
            // value with "T18:30" at index 10 gives "18:30".
            String time = airtime.substring(11,16);
            int hour = Integer.parseInt(time.substring(0, 2));
            boolean isAm = true;
            // Converts 24-hour time to 12-hour time. For 18:30, hour 18 is pm and becomes 6,
            // giving "6:30 pm"; 12:05 stays 12 and is pm; 00:15 becomes "12:15 am".
            // time.substring(3) keeps the minutes.
            if (hour >= 12){
                isAm = false;
            }
            if (hour > 12){
                hour = hour - 12;
            }
            if (hour == 0){
                hour = 12;
            }
            if (isAm == true)
                time = Integer.toString(hour) + ":" + time.substring(3) + " am";
            else
                time = Integer.toString(hour) + ":" + time.substring(3) + " pm";
            Log.v("AIRTIME", time);
            vAirtime.setText("Airtime: "+ time);
        }
        else {
            vAirtime.setVisibility(View.GONE);
        }

        //Initialize our program year
        try {
            // A releaseDate longer than four characters is cut to its first four, which are shown
            // as the year; a four-character value is shown as is.
            String year_string = program_details.getString("releaseDate");
            //Release date is displays as a full date, we only want the year
            if (year_string.length() > 4) {
                year_string = year_string.substring(0,4);
            }
            vYear.setText(year_string);
        } catch (JSONException e) {
            Log.e("ERROR", "Error getting Program Year "+e.toString());
        }

        //Initialize our program description
        try {
            vDescription.setText(program_details.getString("longDescription"));
        } catch (JSONException e) {
            Log.e("ERROR", "Error getting Program Description  "+e.toString());
            vDescription.setVisibility(View.GONE);
        }

        //Initialize our program genres
        try {
            JSONArray g_array = program_details.getJSONArray("genres");
            // getString(0) throws on an empty array, which lands in the catch. Unlike the
            // description, similar-programs and cast sections, the genres view then stays visible.
            String g_string = g_array.getString(0);

            for (int i=1; i<g_array.length(); i++) {
                g_string+=", "+g_array.getString(i);
            }

            vGenres.setText(g_string);
        } catch (JSONException e) {
            Log.e("ERROR", "Error getting Program Description  "+e.toString());
        }

        //Initialize similar programs
        try {
            JSONArray sp_array = program_details.getJSONArray("recommendations");
            // Joins each recommendation's "title" with ", ". A missing key or an empty array
            // throws and hides both the label and the list.
            String sp_string = sp_array.getJSONObject(0).getString("title");
            for (int i = 1; i < sp_array.length(); i++) {
                sp_string+=", "+sp_array.getJSONObject(i).getString("title");
            }
            vSimilarPrograms.setText(sp_string);
        } catch (JSONException e) {
            Log.e("ERROR", "Error getting similar programs  "+e.toString());
            //No such includes similar programs, so get rid of the text fields
            vSimilarProgramsField.setVisibility(View.GONE);
            vSimilarPrograms.setVisibility(View.GONE);
        }

        //Initialize cast member
        try {
            JSONArray cast_array = program_details.getJSONArray("cast");
            // Uses the same join as the recommendations, with each cast entry's "name".
            String cast_string = cast_array.getJSONObject(0).getString("name");
            for (int i = 1; i < cast_array.length(); i++) {
                cast_string+=", "+cast_array.getJSONObject(i).getString("name");
            }
            vCast.setText(cast_string);
        } catch (JSONException e) {
            Log.e("ERROR", "Error getting cast members " + e.toString());
            //No such includes cast members, so get rid of the text fields
            vCastField.setVisibility(View.GONE);
            vCast.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Reset before the server check, so the button shows the unpressed drawable unless a
        // matching reminder is found.
        liked = false;
        // The reminders are read off the main thread, where Android allows no network access.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Only a logged-in user, meaning a non-empty username, is checked. The stored
                // credentials go to the get_reminder endpoint as a JSON body.
                if (!userInfo.username.equals("")) {
                    JSONObject reminders = new JSONObject();
                    try {
                        reminders.put("username",userInfo.username);
                        reminders.put("password",userInfo.password);
                        String result = Request.sendToURLReturnData(Globals.URL_PREFIX + "get_reminder", reminders);
                        JSONObject re = new JSONObject(result);
                        Log.d("Reminders",result);
                        // A response containing "error" leaves liked false.
                        if (!re.has("error")) {
                            Log.e("RemindersRRR",re.toString());
                            JSONArray data = re.getJSONArray("DATA");
                            for (int i = 0;i < data.length();i++) {
                                Log.e("Reminders",data.getJSONArray(i).toString());
                                // Each row of "DATA" is itself an array. A row whose element at
                                // index 4 equals this tmsID marks the program as having a
                                // reminder.
                                if (data.getJSONArray(i).getString(4).equals(tmsID)) {
                                    liked = true;
                                }
                            }
                        }
                    }catch (JSONException e) {
                        Log.e("Reminders",e.toString());
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after the check and repaints the reminder button from
                // liked.
                if (liked) {
                    traySetReminder.setBackgroundResource(R.drawable.tray_set_reminder_pressed);
                } else {
                    traySetReminder.setBackgroundResource(R.drawable.tray_set_reminder);
                }
            }
        }.execute();
        super.onResume();
    }

    private void setButtonOnClickListeners() {

        traySetReminder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("Username","username");
                // The listener receives the state from before the tap, and then liked is flipped.
                // For example, a first tap with liked false sends false and leaves liked true.
                mListener.onSetReminderClick(tmsID,programName,(ImageButton)v,liked);
                if (liked) {
                    liked = false;
                } else {
                    liked = true;
                }
            }
        });

        trayPlayTrivia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Log.d("JKLJLKJL22",program_details.toString());
                    // seriesId can be absent from the details, for instance when they never
                    // loaded. Trivia is then requested with an empty series ID.
                    String sid = program_details.getString("seriesId");
                    mListener.onPlayTriviaClick(tmsID,sid,programName);
                } catch (JSONException e) {
                    mListener.onPlayTriviaClick(tmsID,"",programName);
                }
            }
        });

        trayShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mListener.onShareButtonClick(programName, main_image_url);
            }
        });
    }

    //Interface to communicate with the host activity
    public interface OnProgramProfileFragmentInteractionListener {
        void onSetReminderClick(String tmsID, String programName, ImageButton view, Boolean favorite);
        void onPlayTriviaClick(String tmsID, String seriesID, String programName);
        void onShareButtonClick(String programName, String main_image_url);
    }

    private class InitializeProgramUI extends AsyncTask<Void,Void,Void> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            // Shows a modal loading dialog on the UI thread before the fetch; onPostExecute
            // dismisses it.
            pd = ProgressDialog.show(getActivity(), "Please wait...", "Loading...");
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Fetches details first, then images; both are blocking network reads on this
            // background thread.
            initializeProgramDetailsJSON();
            initializeProgramImagesJSON();
            // View updates must run on the UI thread, so parsing and listener setup are posted
            // there. The tray buttons get their listeners only after both fetches have returned.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    grabFromJSONObjects();
                    setButtonOnClickListeners();

                }
            });
            try {
                // Holds the background thread for one second after posting the Runnable, which
                // delays onPostExecute by that much.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Reveals the profile and closes the loading dialog once the background work has
            // returned.
            scroll.setVisibility(View.VISIBLE);
            pd.dismiss();
        }
    }
}
