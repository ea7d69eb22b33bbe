/*
 * Grid adapter pairing names[i] with images[i] for each category, inflating the given cell layout
 * only when no recycled view is passed in.
 */
package com.quarenor.ntvb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarenor.ntvb.R;

/**
 * One grid cell per category: its image above its name.
 */
public class CategoryAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;
    int layoutResID;
    String[] names;
    int[] images;

    public CategoryAdapter(LayoutInflater lf_in, Context context_in, int layoutResourceID_in, String[] names_in, int[] images_in) {
        super(context_in, layoutResourceID_in, names_in);
        inflater = lf_in;
        layoutResID = layoutResourceID_in;
        names = names_in;
        images = images_in;
    }

    /**
     * The item count comes from names, so images needs at least as many entries; every call sets
     * both the image and the name, so a recycled cell shows nothing from its earlier position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutResID, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.category_image)).setImageResource(images[position]);
        ((TextView) convertView.findViewById(R.id.category_name)).setText(names[position]);
        return convertView;
    }
}
