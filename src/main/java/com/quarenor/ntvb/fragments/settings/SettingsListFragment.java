/*
 * Shows a fixed list of settings options and reports each tap to the hosting activity. onAttach
 * requires that activity to implement OnSettingsOptionInteractionListener. A tap is forwarded as
 * the option label plus the whole option array, and taps are dropped once the fragment is
 * detached.
 */
package com.quarenor.ntvb.fragments.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarenor.ntvb.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsListFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class SettingsListFragment extends Fragment {

    public static SettingsListFragment newInstance() {
        SettingsListFragment fragment = new SettingsListFragment();
        return fragment;
    }
    public SettingsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_settings_list, container, false);

        // Initialize the listview with a custom adapter.
        sListView = (ListView) mView.findViewById(R.id.settings_listview);
        // The adapter and the click handler both index sOptions, so a row's position and its label
        // stay in step.
        sListView.setAdapter(new SettingsAdapter(getActivity(), R.layout.settings_single_row, sOptions));
        sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onOptionPressed(sOptions[position]);
            }
        });

        return mView;
    }

    /**
     * Does nothing when no listener is attached, as after onDetach.
     */
    public void onOptionPressed(String option_in) {
        if (mListener != null) {
            mListener.onSettingsOptionClick(option_in, sOptions);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here at attach time, with a message
        // naming the activity, rather than on the first tap.
        try {
            mListener = (OnSettingsOptionInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSettingsOptionInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops the fragment from holding the old activity after it
        // detaches.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnSettingsOptionInteractionListener {
        public void onSettingsOptionClick(String option_click_name, String[] sOptions);
    }

    private OnSettingsOptionInteractionListener mListener;
    /**
     * Array order sets the row positions. Hosts receive this array with each tap, so they can
     * match the label against it.
     */
    final String[] sOptions = { "Sign in", "Sign up", "Set Provider",
                                "Set Email and Phone",
                                "Privacy", "Terms of Service", "Log Out" };
    ListView sListView;

    private class SettingsAdapter extends ArrayAdapter<String> {
        String[] settings_list;
        Context context;
        int layoutResID;

        public SettingsAdapter(Context context, int resID_in, String[] list_in) {
            super(context, resID_in, list_in);
            this.context = context;
            this.settings_list = list_in;
            this.layoutResID = resID_in;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the root layout parameters of the row layout are
                // not applied.
                convertView = mInflater.inflate(layoutResID, null);
            }

            TextView text = (TextView) convertView.findViewById(R.id.settings_row_text);
            // position ranges over the same array given to the superclass, so it stays within
            // settings_list.
            text.setText(settings_list[position]);

            return convertView;
        }
    }
}
