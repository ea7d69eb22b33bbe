/*
 * Shows program search results as a list. onCreate builds a query address from the search string
 * argument and reads the JSON response through Globals.readJsonFromUrl. It keeps the "program"
 * objects of at most the first 12 "hits". onCreateView gives that list to a SearchResultsAdapter,
 * and a tapped row passes its tmsId and an empty ProgramInfoHolder to the host activity, which
 * onAttach requires to implement OnSearchResultsFragmentListener.
 */
package com.quarenor.ntvb.fragments.browse;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.ProgramInfoHolder;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.adapters.SearchResultsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsFragment extends Fragment {
    // the fragment initialization parameter
    private static final String ARG_PARAM1 = "search_uri_param";

    private String search_uri;
    private String full_search_uri;
    private JSONArray results_array;
    private int numResults;

    private OnSearchResultsFragmentListener mListener;


    ListView search_results;
    List<JSONObject> shows_from_results;


    public SearchResultsFragment() {
        // Required empty public constructor
    }

    public static SearchResultsFragment newInstance(String basic_field) {
        SearchResultsFragment fragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, basic_field);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set up search uri query from args
        if (getArguments() != null) {
            search_uri = getArguments().getString(ARG_PARAM1);
        }

        // The argument is appended with no separator, so any "?" or "&" before the key must
        // already be part of it. Without arguments, string concatenation inserts the text "null".
        full_search_uri = "http://data.tmsapi.com/v1.1/programs/" + search_uri + "api_key=YOUR_API_KEY";

        //query search uri and return list of active programs

        JSONObject results = new JSONObject();
        try {
            results = Globals.readJsonFromUrl(full_search_uri);
        } catch (Exception e) {
            Log.e("ERROR", "Unable to retrieve search results from full_search_uri " + e.toString());
        }

        results_array = new JSONArray();
        try {
            results_array = results.getJSONArray("hits");
        } catch (Exception e) {
            Log.e("ERROR", "Unable to get array from results " + e.toString());
        }


        shows_from_results = new ArrayList<>();

        // Caps the rows at 12: 30 hits give 12 rows, 5 hits give 5.
        int max_shows = 12;
        int size;
        if (results_array.length() > max_shows) {
            size = max_shows;
        } else {
            size = results_array.length();
        }

        for (int i = 0; i < size; i++) {
            try {
                // A hit without a "program" object is logged and skipped, so the list can hold
                // fewer than size entries.
                shows_from_results.add(results_array.getJSONObject(i).getJSONObject("program"));
            } catch (JSONException e) {
                Log.e("ERROR", "Unable to add JSONObject at index " + i + " from results_array " + e.toString());
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_results, container, false);
        search_results = (ListView) view.findViewById(R.id.search_results_listview);
        search_results.setAdapter(new SearchResultsAdapter(inflater, getActivity().getApplicationContext(), R.layout.view_search_result, shows_from_results));

        search_results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mListener != null) {
                    String id_input = null;
                    try {
                        id_input = shows_from_results.get(i).getString("tmsId");
                    } catch (JSONException e) {
                        Log.e("ERROR", "getting tmsId from shows_from_results " + e.toString());
                    }
                    // The holder passed here is new and empty, and id_input is null when the row
                    // lacks "tmsId".
                    mListener.onResultClick(id_input, new ProgramInfoHolder());

                }
            }

        });


        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnSearchResultsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSearchResultsFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so taps after detaching skip the listener.
        mListener = null;
    }

    /**
     * Implemented by the host activity, which receives the tapped result's tmsId.
     */
    public interface OnSearchResultsFragmentListener {
        void onResultClick(String id, ProgramInfoHolder programInfo);
    }


}
