/*
 * Shows the end-of-round review: the points earned and one list row per question in the host
 * activity's question array. Each row reads that question's JSON and the activity's win, selected,
 * upvoted and downvoted lists, all at the row's position. Tapping an up or down arrow marks the
 * question as rated in the activity's lists. It then sends the rating in the background through
 * sendVote, which tints the arrow once the reply parses as JSON. Row text, colours and listeners
 * are set again on every getView, so a recycled row shows the state of its new question.
 */
package com.quarenor.ntvb.fragments.game;

import android.app.Fragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.activities.PlayNowActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailResultFragment extends Fragment {
    public PlayNowActivity parent;
    /**
     * Placeholder entries, one per question. Only the list's size matters, because it tells the
     * adapter how many rows to build.
     */
    public ArrayList<String> num_to = new ArrayList<String>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        parent = (PlayNowActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_detail_result, container, false);
        ListView sListView = (ListView) view.findViewById(R.id.detail_result_list);
        // Cleared first because the field outlives the view: a rebuilt view would otherwise append
        // a second set of entries and double the row count.
        num_to.clear();
        for(int i=0;i<parent.questions.length();i++) {
            num_to.add("1");
        }
        sListView.setAdapter(new SettingsAdapter(getActivity(), R.layout.single_row_detail_result, num_to));

        TextView points = (TextView)view.findViewById(R.id.acorns_earned_detail);
        // Ten points per correct answer, e.g. 3 correct answers show 30.
        points.setText(Integer.toString(parent.correct * 10));
        Log.d("AA", parent.upvoted.toString());
        Log.d("AA", parent.downvoted.toString());
        return view;
    }

    /**
     * Adapter whose items carry no data of their own. getView uses only the position to look up
     * the question JSON and the activity's per-question lists.
     */
    private class SettingsAdapter extends ArrayAdapter<String> {
        Context context;
        int layoutResID;
        ArrayList<String> settings_list;

        public SettingsAdapter(Context context_in, int resID_in, ArrayList<String> list_in) {
            super(context_in, resID_in, list_in);
            context = context_in;
            settings_list = list_in;
            layoutResID = resID_in;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup v) {

            View row = convertView;
            // Inflates only when no recycled row is offered. A recycled row keeps its old texts,
            // tints and listeners until they are overwritten below.
            if (row == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = mInflater.inflate(layoutResID, null);
            }

            final TextView text = (TextView) row.findViewById(R.id.detail_result_single_row_content);
            final TextView correct = (TextView) row.findViewById(R.id.detail_result_single_row_right);
            final ImageButton upvote = (ImageButton) row.findViewById(R.id.detail_result_single_upvote);
            final ImageButton downvote = (ImageButton) row.findViewById(R.id.detail_result_single_downvote);
            TextView selected = (TextView) row.findViewById(R.id.detail_result_signle_row_user_selected);
            TextView prompt = (TextView) row.findViewById(R.id.detail_result_prompt);

            try {
                final JSONObject oneQuestion = parent.questions.getJSONObject(position);
                text.setText(Html
                        .fromHtml("<font color=#000000>Question :</font> "
                                + oneQuestion.getString("content")));

                // The correct answer is labelled by the win flag, e.g. a won question shows its
                // correct answer followed by " - 5pts".
                if(parent.win.get(position)) {
                    correct.setText(oneQuestion.getString("correct") + " - 5pts");
                }
                else {
                    correct.setText(oneQuestion.getString("correct") + " - 0pts");
                }
                selected.setText(Html.fromHtml("<font color=#000000>Selected :</font> "
                        + parent.selected.get(position)));

                Log.d("AA", Boolean.toString(parent.upvoted.get(position)));
                Log.d("AA", Integer.toString(position));
                // Both branches are needed: a recycled row may still carry the tint of the
                // question it showed before.
                if (parent.upvoted.get(position))
                {
                    upvote.setColorFilter(getResources().getColor(R.color.trivia_blue), PorterDuff.Mode.SRC_ATOP);
                }
                else {
                    upvote.clearColorFilter();
                }

                if (parent.downvoted.get(position))
                {
                    downvote.setColorFilter(getResources().getColor(R.color.trivia_blue), PorterDuff.Mode.SRC_ATOP);
                }
                else {
                    downvote.clearColorFilter();
                }


                // Copied to a final local so the listeners capture this row's position. Setting
                // them on every call replaces the listeners a recycled row had for another
                // question.
                final int index = position;
                upvote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A question can only be rated once, either up or down
                        if (parent.upvoted.get(index) || parent.downvoted.get(index)) {
                            return;
                        }
                        // Marked before the request goes out, so a second tap on either arrow is
                        // ignored even while the first request is still pending.
                        parent.upvoted.set(index, true);
                        try {
                            String url = Globals.URL_PREFIX + "rate_question?questionid=" + oneQuestion.getString("_id");
                            sendVote(url, upvote, "up_rate_question");
                        } catch (JSONException e) {
                            Log.e("ERROR", "Could not read up_rate_question JSON " + e);
                        }
                    }
                });

                downvote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (parent.upvoted.get(index) || parent.downvoted.get(index)) {
                            return;
                        }
                        // Same flow as the upvote, using the downvote flag and button.
                        parent.downvoted.set(index, true);
                        try {
                            String url = "http://trivia.example/down_rate_question?questionid="+oneQuestion.getString("_id");
                            sendVote(url, downvote, "down_rate_question");
                        } catch (JSONException e) {
                            Log.e("ERROR", "Could not read down_rate_question JSON "+e);
                        }
                    }
                });

            } catch (JSONException e) {

            }
            // Sits outside the try, so the label and its colour follow the win flag even when
            // reading the question JSON failed. For example, position 0 shows "Answer 1:", blue if
            // won and orange-red if not.
            if(parent.win.get(position)) {
                prompt.setText("Answer " + (position + 1) + ":");
                prompt.setTextColor(getResources().getColor(R.color.trivia_blue));
            }
            else {
                prompt.setText("Answer " + (position + 1) + ":");
                prompt.setTextColor(getResources().getColor(R.color.new_orange_red));
            }

            return row;
        }

    }


    /**
     * Sends a vote off the main thread, where Android allows no network access. The reply is parsed
     * only to confirm it is JSON; the button is tinted blue only after that parse succeeds.
     */
    private void sendVote(final String url, final ImageButton button, final String name) {
        // Resolved before the task starts, so onPostExecute only applies a ready colour value.
        final int blue = getResources().getColor(R.color.trivia_blue);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Sends no body; the raw reply string is handed to onPostExecute, which runs on
                // the main thread.
                return Request.sendToURLReturnData(url, null);
            }

            @Override
            protected void onPostExecute(String data) {
                try {
                    new JSONObject(data);
                    Log.d("hehei", data);
                    button.setColorFilter(blue, PorterDuff.Mode.SRC_ATOP);
                } catch (JSONException e) {
                    Log.e("ERROR", "Could not read " + name + " JSON " + e);
                }
            }
        }.execute();
    }

    /**
     * The parent is kept in a plain field rather than in arguments; onCreateView takes it from the
     * host activity again, so a fragment recreated by the system has it too.
     */
    public static DetailResultFragment newInstance(PlayNowActivity parent) {
        DetailResultFragment fragment = new DetailResultFragment();
        fragment.parent = parent;
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public DetailResultFragment() {}

    public interface OnProgramsFragmentInteractionListener {
        void onProgramClick(String program_name, String program_id);
    }

}
