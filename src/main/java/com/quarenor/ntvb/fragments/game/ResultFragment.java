/*
 * Shows the score of a finished game, read from the correct and wrong counters and program name of
 * the hosting PlayNowActivity. It wires its buttons back to that activity's transfer methods,
 * finish, a tweet composer and the profile screen. On display for a logged-in user whose game has
 * not yet been posted, it sends the game's points and badges to the game_finish endpoint in the
 * background and adds them to the shared userInfo totals. The parent's post_points flag is shared
 * state: once it is true, later views skip the post and stop adding this game to the shown totals,
 * since userInfo already holds it.
 */
package com.quarenor.ntvb.fragments.game;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.activities.MyProfileActivity;
import com.quarenor.ntvb.activities.PlayNowActivity;
import com.quarenor.ntvb.activities.SettingsActivity;
import com.quarenor.ntvb.userInfo;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment shows the results of the game.
 */
public class ResultFragment extends Fragment {
    /**
     * Set by newInstance and overwritten in onCreateView from getActivity, so the host must be a
     * PlayNowActivity or the cast throws ClassCastException.
     */
    public PlayNowActivity parent;

    // Required empty public constructor
    public ResultFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parent = (PlayNowActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_show_result, container, false);

        final TextView correct = (TextView) view.findViewById(R.id.result_correct);
        final TextView wrong = (TextView) view.findViewById(R.id.result_wrong);
        final Button tweet = (Button) view.findViewById(R.id.tweet_button);
        final Button detail = (Button) view.findViewById(R.id.result_detail);
        final Button again = (Button) view.findViewById(R.id.result_again);
        final Button post = (Button) view.findViewById(R.id.result_post);
        final Button back = (Button) view.findViewById(R.id.result_back_to_browse);

        //Directing users to profile when clicking "Acorns Stored"
        RelativeLayout acorns_stored_layout = (RelativeLayout) view.findViewById(R.id.acorns_stored_relative_layout);

        acorns_stored_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Redirect to profile screen if user is logged in
                if(!(userInfo.username.equals(""))) {
                    Log.v("ResultFragment", "Acorns stored clicked. Starting User Profile Activity.");

                    // A non-empty userInfo.username is the logged-in test here and for posting
                    // points below.
                    Intent nextScreen = new Intent(getActivity(), MyProfileActivity.class);
                    startActivity(nextScreen);
                } else {
                    //Redirect to login
                    Log.v("ResultFragment", "Acorns stored clicked. User not logged in.");
                    Log.v("ResultFragment", "Redirecting to Login...");

                    Toast.makeText(getActivity(), "Please login with TV Nutt to see your profile", Toast.LENGTH_LONG).show();

                    Intent nextScreen = new Intent(getActivity(), SettingsActivity.class);
                    nextScreen.putExtra("redirectionStatus", 2);
                    startActivity(nextScreen);
                }

            }
        });

        // When correct and wrong together reach 6 or more, one is taken off the wrong count shown:
        // correct 4 and wrong 2 shows Wrong: 1, while correct 3 and wrong 2 shows Wrong: 2.
        if (parent.correct+parent.wrong>=6) {
            correct.setText("Correct: " + parent.correct);
            wrong.setText("Wrong: " + (parent.wrong - 1));
        }
        else{
            correct.setText("Correct: " + parent.correct);
            wrong.setText("Wrong: " + (parent.wrong));
        }

        // These totals are computed before the increments below run, so on the first view the game
        // is added by hand: correct 3 with total_points 100 shows 130; on a later view post_points
        // is true, total_points is already 130 and nothing is added.
        TextView txt_total_points = (TextView) view.findViewById(R.id.result_total_points);
        TextView txt_badges_earned = (TextView) view.findViewById(R.id.result_badges_earned);

        //Load total points and badges earned; once posted, this game is already in the totals
        txt_total_points.setText(Integer.toString((parent.post_points ? 0 : parent.correct * 10) + userInfo.total_points));
        txt_badges_earned.setText(Integer.toString((parent.post_points ? 0 : parent.correct) + userInfo.badges_earned));

        if(!(userInfo.username.equals("")) && parent.post_points == false){

            // The flag is raised before the request is built, so even a JSONException leaves it
            // set and this game is never posted or counted again.
            parent.post_points = true;

            //TODO Encrypt request with token
            final JSONObject nameValuePairs = new JSONObject();

            try {
                nameValuePairs.put("username", userInfo.username);
                nameValuePairs.put("points", parent.correct * 10);
                nameValuePairs.put("badges", parent.correct);

                Log.d("game_finish", "Created nameValuePairs to send to URL: " + nameValuePairs.toString());

                final String URL_game_finish = Globals.URL_PREFIX + "game_finish";
                Log.d("game_finish", "Sending nameValuePairs to " + URL_game_finish);
                // Sent off the main thread, where Android allows no network access.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The server reply is only logged; the userInfo increments below run as
                        // soon as the task is queued, without waiting for or checking the reply.
                        Log.d("game_finish", Request.sendToURLReturnData(URL_game_finish, nameValuePairs));
                    }
                });

                // games_played rises by one per posted game, so games finished without a login are
                // never counted.
                userInfo.total_points += parent.correct * 10;
                userInfo.badges_earned += parent.correct;
                userInfo.games_played++;

            } catch (JSONException e) {
                Log.v("ERROR", "Could not post points. " + e);
            }
        }

        tweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For program "Law & Order" and correct 5 this builds "Just scored 50 points on
                // Law & Order trivia! #Law&Order #TVNutt #TVNuttTrivia".
                String tweet_text = "Just scored ";

                tweet_text += (parent.correct * 10);

                tweet_text += " points on " + parent.program_name + " trivia! ";

                tweet_text += convertToHashtag(parent.program_name);
                    tweet_text += " #TVNutt #TVNuttTrivia";

                // TweetComposer opens its compose screen with this text filled in, using the
                // parent activity as context.
                TweetComposer.Builder builder = new TweetComposer.Builder(parent)
                        .text(tweet_text);
                builder.show();
            }
        });

        // Replay, detail and post each hand control to a PlayNowActivity method, which picks the
        // next screen.
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.transferToPlay();
            }
        });
        detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                parent.transferToDetail();
            }
        });
        post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                parent.transferToPost();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ends the hosting game activity itself rather than swapping fragments.
                parent.finish();
            }
        });

        return view;
    }

    public static ResultFragment newInstance(PlayNowActivity parent) {

        ResultFragment fragment = new ResultFragment();

        Bundle args = new Bundle();

        // The parent is stored straight on the instance, not in arguments, so it is null if the
        // system re-creates the fragment; onCreateView resets it from getActivity anyway.
        fragment.parent = parent;
        return fragment;
    }

    public interface OnProgramsFragmentInteractionListener {
        public void onProgramClick(String program_name, String program_num);
    }

    /**
     * Keeps only ASCII letters and '&' after a leading '#': "Law & Order: SVU 2" gives
     * "#Law&OrderSVU", an empty string gives "#", and a null argument throws NullPointerException
     * at s.length().
     */
    public static String convertToHashtag(String s) {
        String t = "#";

        for (int i = 0; i < s.length(); i++) {
            boolean include = false;
            char c = s.charAt(i);
            if (c >= 'A' && c <= 'Z')
                include = true;
            if (c >= 'a' && c <= 'z')
                include = true;
            if (c == '&')
                include = true;

            if (include)
                t += s.charAt(i);
        }

        return t;
    }
}
