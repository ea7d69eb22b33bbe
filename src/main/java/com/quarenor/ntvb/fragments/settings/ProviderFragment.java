/*
 * Lets the user pick a TV provider by zip code and loads that provider's channel lineup into the
 * shared userInfo state. Entering a zip code runs InitializeProgramUI. That task sends the zip
 * code to the server when a username is set, fetches the lineups for it into arrayProviders, then
 * fills the list view on the UI thread. Tapping a row records its position and runs SetUpProvider,
 * which fetches that lineup's channels, stores provider, lineupId and a channel map in userInfo
 * and persists them. When the fragment was opened from the splash screen, a choice that completes
 * without a JSON error moves on to SignupFragment.
 */
package com.quarenor.ntvb.fragments.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.channelInfo;
import com.quarenor.ntvb.userInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProviderFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class ProviderFragment extends Fragment {
    // the fragment initialization parameter
    public static final String ARG_PARAM1 = "parentActivity";
    /**
     * Tag of the screen that opened this fragment. The value "splash" makes SetUpProvider continue
     * to SignupFragment; it is empty when no arguments were given.
     */
    private String parentActivity;
    EditText zipcode_edittext;
    /**
     * Shows the chosen provider name; SetUpProvider writes to it after a selection, so it has to
     * be bound in onCreateView first.
     */
    TextView provider;

    /**
     * Stores parentActivity in the arguments bundle, where onCreate reads it back, including when
     * the framework recreates the fragment from its arguments.
     */
    public static ProviderFragment newInstance(String parentActivity) {
        ProviderFragment fragment = new ProviderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, parentActivity);
        fragment.setArguments(args);
        return fragment;
    }

    public ProviderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments parentActivity becomes an empty string, so the later "splash" check
        // simply does not match.
        if (getArguments() != null) {
            parentActivity = getArguments().getString(ARG_PARAM1);
        } else {
            parentActivity = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_provider, container, false);
        // A fresh list for each view; initializeProviderListView clears and refills it and hands
        // this same object to the adapter.
        providers_from_json = new ArrayList<JSONObject>();

        // Populate the text views with the current zipcode/provider.
        TextView zipcode = (TextView) mView.findViewById(R.id.zipcode_selected_provider);
        provider = (TextView) mView.findViewById(R.id.provider_selected_provider);
        // Shows whatever the static userInfo fields currently hold, before any search on this
        // screen.
        zipcode.setText(userInfo.zipcode);
        provider.setText(userInfo.provider);

        //Setup listener for zipcode edittext at the bottom.
        zipcode_edittext = (EditText) mView.findViewById(R.id.zipcode_edittext);
        // Every editor action on this field, not only the done key, starts a new provider search;
        // returning false leaves the default handling in place.
        zipcode_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                new InitializeProgramUI().execute();
                return false;
            }
        });
        // Pre-fills the input with the current zip code so a search can be rerun without retyping.
        if (!userInfo.zipcode.equals("")) {
            zipcode_edittext.setText(userInfo.zipcode);
        }

        return mView;
    }


    /**
     * Runs on the UI thread once InitializeProgramUI has replaced arrayProviders. It saves the zip
     * code into userInfo and persists it, copies each lineup object into providers_from_json and
     * binds a new adapter. If arrayProviders is null, the NullPointerException path shows a toast
     * and the list stays empty. A JSONException stops the copy and keeps the objects read so far.
     */
    private void initializeProviderListView(View view, LayoutInflater inflater, String zipcode) {
        userInfo.zipcode = zipcode;
        userInfo.store_locally(getActivity());

        // The list of providers for this zipcode was requested in the background.
        // Drop providers from an earlier search so list positions match arrayProviders.
        providers_from_json.clear();
        try {
            // Transfer the arrayProviders JSONArray into a list for our custom adapter and listview.
            Log.e("DEBUG", "JSONArray of shows: "+arrayProviders.toString());
            // Order is kept, so list position i is arrayProviders index i, which SetUpProvider
            // relies on through selected_position.
            for(int i = 0; i< arrayProviders.length(); i++) {
                JSONObject provider;
                provider = arrayProviders.getJSONObject(i);
                providers_from_json.add(provider);
            }
        } catch (NullPointerException e) {
            Log.e("ERROR", "NullPointerException found from arrayProviders.length() "+e.toString());
            Toast.makeText(getActivity(), "Could not find providers", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            Log.e("ERROR", "error grabbing from arrayProviders "+e.toString());
        }

        Log.e("DEBUG", "Finished loading providers!");
        mProviders = (ListView) view.findViewById(R.id.providers_listview);
        mProviders.setAdapter(new ProviderAdapter(inflater, getActivity(),
                R.layout.settings_single_row, providers_from_json));
        // The click only records the position and leaves the network work to SetUpProvider.
        mProviders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected_position = position;
                new SetUpProvider().execute();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnProviderInteractionListener {
        public void onProviderInteraction(String provider);
    }

    ListView mProviders;
    /**
     * Lineups from the last search, replaced as a whole by InitializeProgramUI; it starts empty so
     * an early read sees length zero.
     */
    JSONArray arrayProviders = new JSONArray();
    /**
     * Row tapped last; SetUpProvider reads it both in the background and on the UI thread as an
     * index into arrayProviders.
     */
    int selected_position = 0;
    List<JSONObject> providers_from_json;


    /**
     * Task behind a zip code search. It shows a progress dialog, sends the zip code and fetches
     * the lineups off the UI thread, then hands the list refresh back to the UI thread.
     */
    private class InitializeProgramUI extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(getActivity(), "Please wait...", "Loading...");
            // The EditText is read here on the UI thread, and doInBackground then uses only
            // userInfo.zipcode.
            userInfo.zipcode = zipcode_edittext.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The zip code goes to the server only when a username is set. A failure while
            // building the body is ignored, so the lineup search still runs.
            if (!userInfo.username.equals("")){
                try{
                    JSONObject body = new JSONObject();
                    body.put("username", userInfo.username);
                    body.put("zipcode", userInfo.zipcode);
                    Request.sendToURLReturnData(Globals.URL_PREFIX + "update_zipcode", body);
                }catch (JSONException e){

                }
            }
            // Request the list of providers for this zipcode.
            arrayProviders = Request.sendToURL("http://data.tmsapi.com/v1.1/lineups?country=USA&postalCode="
                    + userInfo.zipcode + "&api_key=YOUR_API_KEY", null);
            // The list has to be built on the UI thread. This runnable is posted before
            // doInBackground returns, so it is queued ahead of onPostExecute dismissing the
            // dialog.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initializeProviderListView(getView(), getActivity().getLayoutInflater(), zipcode_edittext.getText().toString());
                }
            });

            // Keeps the progress dialog up for about one more second after the requests.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
        }
    }

    /**
     * Task behind a tap on a lineup. It fetches that lineup's channels in the background, then on
     * the UI thread writes provider, lineupId and channels into userInfo.
     */
    private class SetUpProvider extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(getActivity(), "Please wait...", "Loading...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // optJSONObject and optString are used here rather than the throwing getters; the
            // lineupId comes from the same row as the provider name set below.
            final JSONArray channels = Request.sendToURL("http://data.tmsapi.com/v1.1/lineups/"
                    + arrayProviders.optJSONObject(selected_position).optString("lineupId") + "/channels?api_key=YOUR_API_KEY", null);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String notification = "Provider set to ";
                    try {
                        // The name is written to userInfo, shown and persisted before the channels
                        // are checked, so it stays set even when the channel step fails.
                        userInfo.provider = arrayProviders.getJSONObject(selected_position)
                                .getString("name");
                        provider.setText(userInfo.provider);
                        userInfo.store_locally(getActivity());
                        notification += arrayProviders.getJSONObject(selected_position)
                                .getString("name");

                        userInfo.lineupId = arrayProviders.getJSONObject(selected_position)
                                .getString("lineupId");
                        // A null channel response is turned into a JSONException so it takes the
                        // same failure path and changes the toast to the failure message.
                        if (channels == null) {
                            throw new JSONException("No channels for lineup " + userInfo.lineupId);
                        }
                        // Channels of the new lineup only, not those of an earlier provider.
                        userInfo.channels = new JSONObject();
                        // Each channel is keyed by stationId, so a repeated stationId replaces the
                        // earlier entry. A channel missing preferredImage, channel or stationId
                        // throws and ends the loop with the map only partly filled.
                        for (int i = 0; i < channels.length(); i++) {
                            JSONObject obj = channels.getJSONObject(i);
                            channelInfo newChannel = new
                                    channelInfo(obj.getString("preferredImage"), obj.getString("channel"));
                            userInfo.channels.put(obj.getString("stationId"), newChannel);
                        }
                        // Persists again so lineupId and the new channel map are saved along with
                        // the provider name.
                        store();
                        // Coming from the splash screen, continue to the signup fragment.
                        if (parentActivity != null && parentActivity.equals("splash")){
                            Log.v("ProviderFragment", "Detected fragment that came from the splash screen. Starting to SignupFragment.");
                            // Create fragment.
                            Fragment signupFragment =
                                    SignupFragment.newInstance();
                            // Setup transaction.
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            // Replaces the splash container with the signup screen; the back stack
                            // entry lets Back return to this provider list.
                            ft.replace(R.id.splash_fragment, signupFragment);
                            ft.addToBackStack("Signup state");
                            // Commit transaction.
                            ft.commit();
                        }
                    } catch (JSONException e) {
                        Log.e("log_tag", "Error parsing data " + e.toString());
                        // Only the toast text changes here; userInfo fields already written above
                        // keep their new values.
                        notification = "Could not set the provider";
                    }
                    // Display a Toast to notify the user of the change
                    Toast.makeText(getActivity(), notification, Toast.LENGTH_LONG).show();
                }
            });

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
        }
    }


    /**
     * Custom adapter for displaying the providers in a listview
     * from JSON data.
     */
    public class ProviderAdapter extends ArrayAdapter<JSONObject> {
        /**
         * This is the same list object the fragment passed in, so the adapter reads
         * providers_from_json itself rather than a copy.
         */
        List<JSONObject> local_providers;
        int layoutResID;
        LayoutInflater inflater;
        Context context;

        public ProviderAdapter(LayoutInflater lf_in, Context context_in,
                               int layoutResourceID_in, List<JSONObject> listItems_in) {
            super(context_in, layoutResourceID_in, listItems_in);
            inflater = lf_in;
            context = context_in;
            local_providers = listItems_in;
            layoutResID = layoutResourceID_in;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject provider = local_providers.get(position);

            // Reuses a recycled row when one is offered. Otherwise it inflates against the parent
            // with attach set to false, so the list supplies layout parameters without the row
            // being added twice.
            if (convertView == null) {
                convertView = inflater.inflate(layoutResID, parent, false);
            }

            TextView text = (TextView) convertView.findViewById(R.id.settings_row_text);
            try {
                text.setText(provider.getString("name"));
            } catch (JSONException e) {
                Log.e("ERROR", "error grabbing provider name "+e.toString());
            }

            return convertView;
        }
    }

    /**
     * Persists userInfo through the hosting activity; SetUpProvider calls it after rebuilding the
     * channel map.
     */
    private void store() {
        userInfo.store_locally(getActivity());
    }
}
