/*
 * Shows a grid of sixteen fixed genre tiles and, when one is tapped, swaps in a ProgramsFragment
 * for that genre. onCreateView inflates the layout, hands the name and drawable arrays to
 * CategoryAdapter and installs a click listener. The listener passes the tapped genre name as the
 * "GENRE" argument and replaces the browse container in a back-stacked transaction.
 */
package com.quarenor.ntvb.fragments.browse;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.quarenor.ntvb.R;
import com.quarenor.ntvb.adapters.CategoryAdapter;

public class CategoryFragment extends Fragment {
    GridView gridView;
    /**
     * Parallel to Categoryimgresource: one grid position indexes both arrays, so adding, removing
     * or reordering a genre here needs the same change there.
     */
    String[] categorylist ={"Action","Children","Comedy","Cooking","DIY","Documentary","Drama","Gameshow",
            "Horror","Music","Mystery","Nature","News","Romance","Science Fiction","Sports"};

    /**
     * Holds one drawable per genre, in the same order as categorylist; for example, position 1
     * pairs "Children" with R.drawable.kids.
     */
    int[] Categoryimgresource = new int[]{R.drawable.action,R.drawable.kids,R.drawable.comedy,R.drawable.cooking,R.drawable.diy,R.drawable.documentary,R.drawable.drama,R.drawable.gameshow,
    R.drawable.horror,R.drawable.music,R.drawable.mystery,R.drawable.nature,R.drawable.news,R.drawable.romance,R.drawable.scifi,R.drawable.sports};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        gridView = (GridView) view.findViewById(R.id.gridview);
        gridView.setAdapter(new CategoryAdapter(inflater,getActivity(),R.layout.view_category,categorylist,Categoryimgresource));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Log.v("click","item");
                // position lines up with categorylist because the adapter was built from that same
                // array.
                Toast.makeText(getActivity(), "You Clicked " + categorylist[position], Toast.LENGTH_LONG).show();
                getFragmentManager().findFragmentById(R.id.browse_main_layout);

                ProgramsFragment browse_fragment = new ProgramsFragment();
                Bundle category_bundle = new Bundle();
                // The genre's display name is passed under the key "GENRE", spaces included, as in
                // "Science Fiction".
                category_bundle.putString("GENRE", (categorylist[position]));
                browse_fragment.setArguments(category_bundle);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.browse_main_layout, browse_fragment);
                // Putting this transaction on the back stack lets Back restore the grid instead of
                // leaving the screen.
                ft.addToBackStack("Browse feed state");
                ft.commit();
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
