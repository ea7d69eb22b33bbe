/*
 * Runs one timed quiz round over the host activity's question array, one question at a time. Each
 * question puts its correct answer on a randomly chosen button of four. A single 10-second
 * CountDownTimer shrinks a coloured bar and, if nothing was chosen, counts the question as wrong.
 * Answering or timing out sets choose, which freezes the bar, blocks further taps and lets the
 * next button load the following question and restart the timer. Every outcome is appended to the
 * activity's win and selected lists and counted in correct or wrong. After the last question, next
 * hands over to the activity's transferToResult.
 */
package com.quarenor.ntvb.fragments.game;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarenor.ntvb.R;
import com.quarenor.ntvb.activities.PlayNowActivity;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFragment extends Fragment {
    private static final String ARG_PARAM1 = "GENRE";

    int count;
    CountDownTimer timer;
    ImageView timeGreen;
    Button ans1, ans2, ans3, ans4, next;
    TextView content;
    /**
     * Full bar width in pixels. It stays 0 until the first tick measures it, then gives the width
     * the bar is reset to for each question.
     */
    double originWidth;
    /**
     * The index of the last question to show, not a count: 4 allows indexes 0 to 4, which is five
     * questions.
     */
    int total_question_num = 4;
    int now_question_num = 0;
    /**
     * Slot 0 to 3 of the button that holds the correct answer. It is compared with the button tags
     * set below.
     */
    int correctNum = 0;
    /**
     * True once the current question has been answered or has timed out.
     */
    boolean choose = false;
    /**
     * Set by next so the timer's next tick puts its own width back to full; that width lives
     * inside the timer, where the click handler cannot reach it.
     */
    boolean restart = false;
    public PlayNowActivity parent;

    private String mCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        setRetainInstance(true);
        // The instance is retained, so counters and flags survive a rebuilt view. parent is read
        // again here so it points at the current host activity.
        parent = (PlayNowActivity) getActivity();
        final View view = inflater.inflate(R.layout.activity_trivia, container, false);
        // With fewer questions than the limit the last index becomes numQuestions - 1, e.g. 4
        // questions give indexes 0 to 3.
        if(parent.numQuestions<=total_question_num) {
            total_question_num = parent.numQuestions-1;
        }
        // A fresh win list when the round starts, so the result screen sees only this round; a
        // view created again mid-round keeps the answers given so far.
        if (now_question_num == 0 && !choose) {
            parent.win = new ArrayList<Boolean>();
        }
        timeGreen = (ImageView)
                view.findViewById(R.id.time_green);
        // A freshly inflated view has not been measured yet, so this is normally 0, which is the
        // signal for the first tick to measure the bar.
        originWidth = timeGreen.getWidth();
        // Ten seconds with a tick every 100 ms, about 100 ticks per question.
        timer = new CountDownTimer(10000, 100) {
            // trueWidth is the bar's current width, and widthStep is 1% of the full width. For
            // example, a 500 px bar loses 5 px per tick and is about empty after the 100 ticks.
            public double trueWidth = 0, step = 0.01, widthStep = 0;
            public boolean stop = false;
            boolean init = false;

            public void setTrueWidth(double width) {
                trueWidth = width;
            }
            @Override
            public void onTick(long millisUntilFinished) {
                // The bar width is only known once laid out, so take it on the first tick
                if(originWidth == 0 && !init) {
                    originWidth = trueWidth = timeGreen.getWidth();
                    widthStep = step * trueWidth;
                    init = true;
                }

                // Once an answer is chosen the bar stops shrinking and keeps its width until next
                // resets it.
                if(init && !choose) {
                    if(restart) {
                        trueWidth = originWidth;
                        restart = false;
                    }

                    // The bar is only drawn and shrunk while parent.inFrag is 2.
                    if(parent.inFrag==2) {
                        // Colour by the share of time left: above 65% green, above 35% yellow,
                        // otherwise red. For example, after 40 ticks 60% is left, so the bar is
                        // yellow.
                        if ( trueWidth/ originWidth > 0.65)
                            timeGreen.setBackgroundColor(getResources().getColor(R.color.green));
                        else if ( trueWidth/ originWidth <= 0.65 && trueWidth/ originWidth > 0.35)
                            timeGreen.setBackgroundColor(getResources().getColor(R.color.new_yellow));
                        else
                            timeGreen.setBackgroundColor(getResources().getColor(R.color.red));

                        timeGreen.getLayoutParams().width = (int) trueWidth;
                        trueWidth -= widthStep;
                        timeGreen.requestLayout();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Time ran out without an answer: count it as wrong and reveal the correct one
                if(parent.inFrag == 2 && (parent.correct + parent.wrong) <= now_question_num) {
                    choose = true;
                    parent.win.add(false);
                    parent.wrong++;
                    // An empty selection keeps selected aligned by position with win, which the
                    // result screen reads by the same index.
                    parent.selected.add("");

                    // Only the correct button is highlighted, since none was picked.
                    if(correctNum == 0)
                        ans1.setBackgroundColor(getResources().getColor(R.color.trivia_blue));
                    else if (correctNum == 1)
                        ans2.setBackgroundColor(getResources().getColor(R.color.trivia_blue));
                    else if (correctNum == 2)
                        ans3.setBackgroundColor(getResources().getColor(R.color.trivia_blue));
                    else if (correctNum == 3)
                        ans4.setBackgroundColor(getResources().getColor(R.color.trivia_blue));

                    next.setEnabled(true);
                    next.setBackgroundColor(getResources().getColor(R.color.new_navy));
                }
            }

        };
        timer.start();


        ans1 = (Button) view.findViewById(R.id.answerButton1);
        ans2 = (Button) view.findViewById(R.id.answerButton2);
        ans3 = (Button) view.findViewById(R.id.answerButton3);
        ans4 = (Button) view.findViewById(R.id.answerButton4);
        next = (Button) view.findViewById(R.id.showFactButton);
        next.setOnClickListener(new nextOnClick());
        ans1.setOnClickListener(new answerOnHit());
        ans2.setOnClickListener(new answerOnHit());
        ans3.setOnClickListener(new answerOnHit());
        ans4.setOnClickListener(new answerOnHit());

        content = (TextView) view.findViewById(R.id.factTextView);
        try {
            Random rand = new Random();
            // The correct answer goes into slot correctNum, and the wrong answer normally in that
            // slot moves to the first button. For example, 2 puts the correct answer on ans3 and
            // wrong2 on ans1.
            correctNum = rand.nextInt(4);
            JSONObject oneQuestion = parent.questions.getJSONObject(now_question_num);
            content.setText(oneQuestion.getString("content"));
            Log.d("content" , oneQuestion.getString("content"));
            if(correctNum == 0) {
                ans1.setText(oneQuestion.getString("correct"));
                ans2.setText(oneQuestion.getString("wrong1"));
                ans3.setText(oneQuestion.getString("wrong2"));
                ans4.setText(oneQuestion.getString("wrong3"));
            }
            else if (correctNum == 1) {
                ans2.setText(oneQuestion.getString("correct"));
                ans1.setText(oneQuestion.getString("wrong1"));
                ans3.setText(oneQuestion.getString("wrong2"));
                ans4.setText(oneQuestion.getString("wrong3"));
            }
            else if (correctNum == 2) {
                ans3.setText(oneQuestion.getString("correct"));
                ans2.setText(oneQuestion.getString("wrong1"));
                ans1.setText(oneQuestion.getString("wrong2"));
                ans4.setText(oneQuestion.getString("wrong3"));
            }
            else if (correctNum == 3) {
                ans4.setText(oneQuestion.getString("correct"));
                ans2.setText(oneQuestion.getString("wrong1"));
                ans3.setText(oneQuestion.getString("wrong2"));
                ans1.setText(oneQuestion.getString("wrong3"));
            }
            // The tags give each button's slot number, which answerOnHit compares with correctNum.
            ans1.setTag(0);
            ans2.setTag(1);
            ans3.setTag(2);
            ans4.setTag(3);
        } catch (JSONException e) {}

        return view;
    }

    @Override
    public void onDestroyView() {
        // Otherwise the timer goes on ticking into a view that is gone, and fails once the
        // fragment has left its activity.
        timer.cancel();
        super.onDestroyView();
    }

    public QuestionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment QuestionFragment.
     */
    public static QuestionFragment newInstance(PlayNowActivity parent) {
        QuestionFragment fragment = new QuestionFragment();
        // This bundle is never attached; onCreateView takes the parent from the host activity.
        Bundle args = new Bundle();
        fragment.parent = parent;
        return fragment;
    }

    public interface OnProgramsFragmentInteractionListener {
        void onProgramClick(String program_name, String program_id);
    }


    private class nextOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Advances only after the current question has an outcome and while questions remain.
            // Otherwise it ends the round, e.g. with total_question_num 4 a tap on index 4 goes to
            // the results.
            if(choose && (now_question_num < total_question_num)) {
                choose = false;
                now_question_num++;
                try {
                    Random rand = new Random();
                    correctNum = rand.nextInt(4);
                    JSONObject oneQuestion = parent.questions.getJSONObject(now_question_num);
                    content.setText(oneQuestion.getString("content"));
                    if (correctNum == 0) {
                        ans1.setText(oneQuestion.getString("correct"));
                        ans2.setText(oneQuestion.getString("wrong1"));
                        ans3.setText(oneQuestion.getString("wrong2"));
                        ans4.setText(oneQuestion.getString("wrong3"));
                    } else if (correctNum == 1) {
                        ans2.setText(oneQuestion.getString("correct"));
                        ans1.setText(oneQuestion.getString("wrong1"));
                        ans3.setText(oneQuestion.getString("wrong2"));
                        ans4.setText(oneQuestion.getString("wrong3"));
                    } else if (correctNum == 2) {
                        ans3.setText(oneQuestion.getString("correct"));
                        ans2.setText(oneQuestion.getString("wrong1"));
                        ans1.setText(oneQuestion.getString("wrong2"));
                        ans4.setText(oneQuestion.getString("wrong3"));
                    } else if (correctNum == 3) {
                        ans4.setText(oneQuestion.getString("correct"));
                        ans2.setText(oneQuestion.getString("wrong1"));
                        ans3.setText(oneQuestion.getString("wrong2"));
                        ans1.setText(oneQuestion.getString("wrong3"));
                    }

                    // Clears the blue and orange-red highlights left from the previous answer.
                    ans1.setBackgroundColor(getResources().getColor(R.color.trivia_black));
                    ans2.setBackgroundColor(getResources().getColor(R.color.trivia_black));
                    ans3.setBackgroundColor(getResources().getColor(R.color.trivia_black));
                    ans4.setBackgroundColor(getResources().getColor(R.color.trivia_black));

                }catch (JSONException e) {}
                // Next stays disabled and grey until the new question is answered or times out.
                next.setEnabled(false);
                next.setBackgroundColor(getResources().getColor(R.color.background_grey));
                // Cancel then start restarts the full 10 seconds. The width reset shows a full bar
                // at once, and restart makes the timer's own width match on its next tick.
                timer.cancel();
                timeGreen.getLayoutParams().width = (int)originWidth;
                timeGreen.requestLayout();
                restart = true;
                timer.start();
            }
            else {
                // Stopped before leaving so no tick or timeout touches this round's state
                // afterwards.
                timer.cancel();
                parent.transferToResult();
            }
        }
    }


    private class answerOnHit implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // choose lets only the first tap per question count; later taps on any answer button
            // do nothing.
            if (!choose) {

                int tagValue = (Integer) v.getTag();
                Button click = (Button) v;
                // The chosen text is stored before scoring, so selected and win each gain one
                // entry per question.
                parent.selected.add(click.getText().toString());
                choose = true;
                if(tagValue == correctNum) {
                    parent.win.add(true);
                    parent.correct++;
                    click = (Button) v;
                    click.setBackgroundColor(getResources().getColor(R.color.trivia_blue));
                }
                else {
                    parent.win.add(false);
                    parent.wrong++;
                    click = (Button) v;
                    click.setBackgroundColor(getResources().getColor(R.color.new_orange_red));


                    // On a wrong pick, the button in slot correctNum is also highlighted blue to
                    // reveal the right answer.
                    Button correctButton = ans1;
                    if (correctNum == 1)
                        correctButton = ans2;
                    else if (correctNum == 2)
                        correctButton = ans3;
                    else if (correctNum == 3)
                        correctButton = ans4;
                    correctButton.setBackgroundColor(getResources().getColor(R.color.trivia_blue));
                }
                // Enabling next lets nextOnClick advance, since choose is now true.
                next.setEnabled(true);
                next.setBackgroundColor(getResources().getColor(R.color.new_navy));

            }
        }
    }
}
