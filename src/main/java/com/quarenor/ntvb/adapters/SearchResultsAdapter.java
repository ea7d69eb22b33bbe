/*
 * List adapter showing only each program object's title, reusing a recycled row when one is given.
 */
package com.quarenor.ntvb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quarenor.ntvb.R;

import java.util.List;

import org.json.JSONObject;

/**
 * One row per program found, showing its title.
 */
public class SearchResultsAdapter extends ArrayAdapter<JSONObject> {
    LayoutInflater inflater;
    int layoutResID;
    List<JSONObject> programs;

    public SearchResultsAdapter(LayoutInflater lf_in, Context context_in, int layoutResourceID_in, List<JSONObject> programs_in) {
        super(context_in, layoutResourceID_in, programs_in);
        inflater = lf_in;
        layoutResID = layoutResourceID_in;
        programs = programs_in;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no row is recycled; either way the title is set, and a program
        // without a title shows empty text because optString returns "" for a missing key.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResID, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.search_result_title)).setText(programs.get(position).optString("title"));
        return convertView;
    }
}
