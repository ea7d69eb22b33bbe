/*
 * Trivia round for one program. onCreate fetches that program's questions once, keeps at most
 * MAX_QUESTIONS and starts a round with transferToPlay. The fragments then call transferToResult,
 * transferToDetail and transferToPost, each replacing the screen in play_now_layout and setting
 * inFrag. The fields are public so those fragments, given this activity, read and write the round
 * state directly.
 */
package com.quarenor.ntvb.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.fragments.game.DetailResultFragment;
import com.quarenor.ntvb.fragments.game.PostQuestionFragment;
import com.quarenor.ntvb.fragments.game.QuestionFragment;
import com.quarenor.ntvb.fragments.game.ResultFragment;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The trivia game of one program. Its fragments keep the round's state here: the questions, the
 * answers chosen and the votes given.
 */
public class PlayNowActivity extends ActionBarActivity {
    /** A round asks five questions at most. */
    static final int MAX_QUESTIONS = 5;

    public String program_id;
    public String s_id;
    public String program_name;
    public JSONArray questions = new JSONArray();
    public int numQuestions;

    public ArrayList<Boolean> win = new ArrayList<Boolean>();
    public ArrayList<String> selected;
    public ArrayList<Boolean> upvoted;
    public ArrayList<Boolean> downvoted;
    public int correct;
    public int wrong;
    /** Which screen shows: 2 questions, 3 result, 4 details, 5 posting a question. */
    public int inFrag;
    public boolean post_points;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_now);

        program_id = getIntent().getStringExtra("program_id");
        s_id = getIntent().getStringExtra("s_id");
        program_name = getIntent().getStringExtra("program_name");

        // Null data makes this a GET; a failed request or a non-array reply gives null, leaving
        // zero questions.
        JSONArray all = Request.sendToURL(Globals.URL_PREFIX + "get_questions?tmsid=" + program_id + "&sid=" + s_id, null);
        // A reply of eight questions keeps the first five, so numQuestions is 5; a reply of three
        // gives 3.
        for (int i = 0; all != null && i < all.length() && i < MAX_QUESTIONS; i++) {
            questions.put(all.optJSONObject(i));
        }
        numQuestions = questions.length();

        transferToPlay();
    }

    /**
     * Resets scores and choices for a new round but keeps the fetched questions; the vote lists
     * hold one false per question so they can be set by index, while selected starts empty.
     */
    public void transferToPlay() {
        correct = 0;
        wrong = 0;
        post_points = false;
        selected = new ArrayList<String>();
        upvoted = new ArrayList<Boolean>();
        downvoted = new ArrayList<Boolean>();
        for (int i = 0; i < numQuestions; i++) {
            upvoted.add(false);
            downvoted.add(false);
        }
        inFrag = 2;
        show(QuestionFragment.newInstance(this));
    }

    public void transferToResult() {
        inFrag = 3;
        show(ResultFragment.newInstance(this));
    }

    public void transferToDetail() {
        inFrag = 4;
        show(DetailResultFragment.newInstance(this));
    }

    public void transferToPost() {
        inFrag = 5;
        show(PostQuestionFragment.newInstance(this));
    }

    private void show(Fragment fragment) {
        // Nothing goes on the back stack, so Back leaves the game instead of stepping through its
        // screens.
        getFragmentManager().beginTransaction().replace(R.id.play_now_layout, fragment).commit();
    }
}
