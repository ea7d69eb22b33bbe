/*
 * Grid adapter for program JSON objects: each cell gets the title, channel and timeLeft as text,
 * and its image is downloaded in the background through ImageDownloader, which keeps the shared
 * cache.
 */
package com.quarenor.ntvb.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.ImageDownloader;
import com.quarenor.ntvb.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One grid cell per program: its image, title, channel and time left.
 */
public class ProgramsAdapter extends ArrayAdapter<JSONObject> {
    LayoutInflater inflater;
    int layoutResID;
    List<JSONObject> programs;

    public ProgramsAdapter(LayoutInflater lf_in, Context context_in, int layoutResourceID_in, List<JSONObject> programs_in) {
        super(context_in, layoutResourceID_in, programs_in);
        inflater = lf_in;
        layoutResID = layoutResourceID_in;
        programs = programs_in;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutResID, parent, false);
        }
        // optString gives "" for a missing key, so a program without a channel shows "Channel ".
        JSONObject program = programs.get(position);
        ((TextView) convertView.findViewById(R.id.show_title)).setText(program.optString("title"));
        ((TextView) convertView.findViewById(R.id.show_channel)).setText("Channel " + program.optString("channel"));
        ((TextView) convertView.findViewById(R.id.show_time_left)).setText(program.optString("timeLeft"));

        ImageView image = (ImageView) convertView.findViewById(R.id.show_image);
        // Clears the picture left from a recycled cell so it is not shown while the new one loads,
        // or at all when this program has no image.
        image.setImageDrawable(null);
        try {
            // A missing preferredImage or uri throws here, so the cell keeps the blank image and
            // the error is logged.
            String uri = program.getJSONObject("preferredImage").getString("uri");
            new ImageDownloader(image).execute(Globals.IMG_URI_PREFIX + uri);
        } catch (JSONException e) {
            Log.e("ERROR", "program without image " + e.toString());
        }
        return convertView;
    }
}
