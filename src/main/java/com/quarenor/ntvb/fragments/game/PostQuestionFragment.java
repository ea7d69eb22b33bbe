/*
 * Lets the player write and submit a question of their own: the question text, one correct answer
 * and three wrong answers. Tapping post packs the five fields, plus the host activity's program_id
 * and s_id, into one JSON object. That object is passed to Request.sendToURL, and the activity
 * then moves on to the results with transferToResult.
 */
package com.quarenor.ntvb.fragments.game;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.activities.PlayNowActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PostQuestionFragment extends Fragment {
    /**
     * Set only by newInstance; onCreateView never reads it from the activity, so the fragment must
     * be created through newInstance before its view is built.
     */
    public PlayNowActivity parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_post_question, container, false);
        final EditText content = (EditText)view.findViewById(R.id.post_question_content);
        final EditText correct = (EditText)view.findViewById(R.id.post_question_correct);
        final EditText wrong1 = (EditText)view.findViewById(R.id.post_question_wrong1);
        final EditText wrong2 = (EditText)view.findViewById(R.id.post_question_wrong2);
        final EditText wrong3 = (EditText)view.findViewById(R.id.post_question_wrong3);
        Button post = (Button)view.findViewById(R.id.post_question_post);

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Globals.URL_PREFIX + "post_question";
                try {
                    // The question text is sent under contentBody; the answer keys match the form
                    // fields, and the program and session ids go under tmsid and sid.
                    JSONObject question = new JSONObject();
                    question.put("contentBody", content.getText().toString());
                    question.put("correct", correct.getText().toString());
                    question.put("wrong1", wrong1.getText().toString());
                    question.put("wrong2", wrong2.getText().toString());
                    question.put("wrong3", wrong3.getText().toString());
                    question.put("tmsid", parent.program_id);
                    question.put("sid", parent.s_id);
                    Request.sendToURL(url, question);
                } catch (JSONException e) { }
                // Sits outside the try, so the screen moves on to the results even when building
                // the JSON fails.
                parent.transferToResult();
            }
        });

        return view;
    }

    public static PostQuestionFragment newInstance(PlayNowActivity parent) {
        PostQuestionFragment fragment = new PostQuestionFragment();
        fragment.parent = parent;
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public PostQuestionFragment() {}

    public interface OnProgramsFragmentInteractionListener {
        void onProgramClick(String program_name, String program_id);
    }

}
