/*
 * Plays PlayNowActivity rounds under Robolectric by starting it with the program_id, s_id and
 * program_name extras that the browse profile passes, then answering through the QuestionFragment
 * buttons. Results are read from the activity's public counters and lists and from whichever
 * fragment fills play_now_layout, which shown finds after idling the main looper. playKitchenClash
 * plays the four-question Kitchen Clash round and leaves the result screen showing, which most
 * result, detail and restore tests start from. A question's timer is run out by advancing the main
 * looper's clock instead of waiting. Server effects such as points, ratings and posted questions
 * are checked by calling the server through Request.
 */
package com.quarenor.ntvb.fragments.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quarenor.ntvb.AppTestSupport;
import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.activities.MyProfileActivity;
import com.quarenor.ntvb.activities.PlayNowActivity;
import com.quarenor.ntvb.activities.SettingsActivity;
import com.quarenor.ntvb.userInfo;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends AppTestSupport {

    /**
     * Only builds the controller, so a caller can choose setup() or, as the restore test does,
     * setup(saved).
     */
    private static ActivityController<PlayNowActivity> game(String tmsId, String seriesId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayNowActivity.class)
                .putExtra("program_id", tmsId).putExtra("s_id", seriesId).putExtra("program_name", name);
        return Robolectric.buildActivity(PlayNowActivity.class, intent);
    }

    private static PlayNowActivity play(String tmsId, String seriesId, String name) {
        return game(tmsId, seriesId, name).setup().get();
    }

    /**
     * Idles before reading, so a fragment switched in by the last click or transfer call is the
     * one found.
     */
    private static Fragment shown(PlayNowActivity game) {
        idle();
        return game.getFragmentManager().findFragmentById(R.id.play_now_layout);
    }

    /**
     * The cast fails unless the background is a plain ColorDrawable, which the answer buttons
     * carry for their marking colours.
     */
    private static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Resolves a colour resource to its ARGB value so it can be compared with a ColorDrawable's
     * colour.
     */
    private static int colour(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    private static Button answer(QuestionFragment question, boolean right) throws Exception {
        // The right answer is the correct field of the activity's question at the fragment's
        // now_question_num.
        String correct = question.parent.questions.getJSONObject(question.now_question_num).getString("correct");
        for (Button button : new Button[] {question.ans1, question.ans2, question.ans3, question.ans4}) {
            // Clicks the first button whose text equals the right answer when right is true, or
            // the first that differs when it is false. If none matches, it throws.
            if (button.getText().toString().equals(correct) == right) {
                button.performClick();
                return button;
            }
        }
        throw new AssertionError("no such answer");
    }

    /** Plays Kitchen Clash's four questions, the first right and the others as given, and opens the result. */
    private static PlayNowActivity playKitchenClash(boolean othersRight) throws Exception {
        // The first answer is right and the other three follow othersRight, so with false the
        // detail test sees one right row and three wrong ones.
        PlayNowActivity game = play("EP0004", "SH0004", "Kitchen Clash");
        QuestionFragment question = (QuestionFragment) shown(game);
        for (int i = 0; i < 4; i++) {
            answer(question, i == 0 || othersRight);
            // Next is pressed after every answer, and the fourth press moves to the result screen.
            // The idle after the loop lets that transaction show.
            question.next.performClick();
        }
        idle();
        return game;
    }

    private static void timeRunsOut() {
        // Eleven seconds on the main looper's clock is enough for one question timer to run out.
        // The timeout tests call it twice to show a second run changes nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    @Test
    public void fourQuestionsAreAskedOneByOneThenTheResultShows() throws Exception {
        PlayNowActivity game = play("EP0004", "SH0004", "Kitchen Clash");
        // Kitchen Clash has four questions in this data.
        assertEquals(4, game.numQuestions);
        QuestionFragment question = (QuestionFragment) shown(game);
        for (int i = 0; i < 4; i++) {
            assertEquals(game.questions.getJSONObject(i).getString("content"), question.content.getText().toString());
            // Next stays disabled until an answer is chosen, and a correct choice turns the chosen
            // button trivia_blue.
            assertFalse(question.next.isEnabled());
            Button chosen = answer(question, true);
            assertEquals(colour(R.color.trivia_blue), colour(chosen));
            assertTrue(question.next.isEnabled());
            question.next.performClick();
            // The same QuestionFragment stays on screen for questions one to three; only the
            // fourth Next replaces it.
            assertTrue(i == 3 || shown(game) == question);
        }

        View result = shown(game).getView();
        // Four right answers give 40 points and 4 badges, that is ten points and one badge each.
        assertEquals("Correct: 4", text(result, R.id.result_correct));
        assertEquals("Wrong: 0", text(result, R.id.result_wrong));
        assertEquals("40", text(result, R.id.result_total_points));
        assertEquals("4", text(result, R.id.result_badges_earned));
    }

    @Test
    public void aWrongChoiceIsMarkedAndTheRightAnswerShown() throws Exception {
        PlayNowActivity game = play("EP0004", "SH0004", "Kitchen Clash");
        QuestionFragment question = (QuestionFragment) shown(game);
        // A wrong pick turns orange-red, exactly one button turns blue to show the right answer,
        // and wrong goes to 1.
        Button chosen = answer(question, false);

        assertEquals(colour(R.color.new_orange_red), colour(chosen));
        int blue = 0;
        for (Button button : new Button[] {question.ans1, question.ans2, question.ans3, question.ans4}) {
            blue += colour(button) == colour(R.color.trivia_blue) ? 1 : 0;
        }
        assertEquals(1, blue);
        assertEquals(1, game.wrong);
        // Clicking the right answer afterwards changes nothing: selected keeps one entry, so a
        // question takes only the first choice.
        answer(question, true);
        assertEquals(1, game.selected.size());
    }

    @Test
    public void aTimedOutQuestionCountsWrongOnce() throws Exception {
        PlayNowActivity game = play("EP0004", "SH0004", "Kitchen Clash");
        QuestionFragment question = (QuestionFragment) shown(game);
        // With no answer, the timer counts the question wrong, records an empty string as the
        // choice and enables Next.
        timeRunsOut();

        assertEquals(1, game.wrong);
        assertEquals("", game.selected.get(0));
        assertTrue(question.next.isEnabled());
        // A further eleven seconds leaves wrong at 1 and win with one entry, so a timed-out
        // question is counted once.
        timeRunsOut();
        assertEquals(1, game.wrong);
        assertEquals(1, game.win.size());
    }

    @Test
    public void aRoundAsksFiveQuestionsAtMost() {
        PlayNowActivity game = play("EP0001", "SH0001", "Harbor Lights");
        // For Harbor Lights, numQuestions and the questions array agree at five.
        assertEquals(5, game.numQuestions);
        assertEquals(5, game.questions.length());
    }

    @Test
    public void signedInTheResultPostsThePointsOnce() throws Exception {
        String user = signUp("player");
        PlayNowActivity game = playKitchenClash(true);
        // Finishing the round adds the points and one game locally at once, and /game_finish is
        // not among mainThreadRequests.
        assertEquals(40, userInfo.total_points);
        assertEquals(1, userInfo.games_played);
        assertFalse(mainThreadRequests.contains("/game_finish"));

        JSONObject credentials = new JSONObject().put("username", user).put("password", "pw");
        // The server total is polled until it shows 40, since the finish request completes on its
        // own.
        waitFor(() -> new JSONObject(Request.sendToURLReturnData(Globals.URL_PREFIX + "login_tekgroup", credentials))
                .getInt("total_points") == 40);
        // Showing the result a second time must not post again: the server still has one game
        // played and four badges, and the local total stays 40.
        game.transferToResult();
        shown(game);
        JSONObject login = new JSONObject(Request.sendToURLReturnData(Globals.URL_PREFIX + "login_tekgroup", credentials));
        assertEquals(1, login.getInt("game_played"));
        assertEquals(4, login.getInt("badges"));
        assertEquals(40, userInfo.total_points);
    }

    @Test
    public void playAgainStartsAFreshRound() throws Exception {
        PlayNowActivity game = playKitchenClash(true);
        // Play again returns to a question screen with both counters at zero and inFrag at 2.
        shown(game).getView().findViewById(R.id.result_again).performClick();

        QuestionFragment question = (QuestionFragment) shown(game);
        assertEquals(0, game.correct);
        assertEquals(0, game.wrong);
        assertEquals(2, game.inFrag);
        // The new round's timer behaves as in a first round: one timeout gives one wrong and one
        // win entry, still on question 0.
        timeRunsOut();
        assertEquals(1, game.wrong);
        assertEquals(1, game.win.size());
        assertEquals(0, question.now_question_num);
    }

    @Test
    public void restoredAfterTheAppWasClosedAnyGameScreenStartsTheRoundAgain() throws Exception {
        // Screen 2 calls transferToPlay, screen 3 keeps the result that playKitchenClash leaves,
        // and screen 4 calls transferToDetail before state is saved.
        for (int screen = 2; screen <= 4; screen++) {
            PlayNowActivity game = playKitchenClash(true);
            if (screen == 2) {
                game.transferToPlay();
            } else if (screen == 4) {
                game.transferToDetail();
            }
            shown(game);
            Bundle saved = new Bundle();
            // Instrumentation saves state as the system would when the app is closed. The activity
            // restored from that bundle must open on a question with total_question_num 3, the
            // last index of a four-question round.
            new Instrumentation().callActivityOnSaveInstanceState(game, saved);
            PlayNowActivity restored = game("EP0004", "SH0004", "Kitchen Clash").setup(saved).get();
            assertEquals(4, ((QuestionFragment) shown(restored)).total_question_num + 1);
        }
    }

    @Test
    public void backToBrowseClosesTheGame() throws Exception {
        PlayNowActivity game = playKitchenClash(true);
        shown(game).getView().findViewById(R.id.result_back_to_browse).performClick();
        // isFinishing shows the tap called finish on the game activity.
        assertTrue(game.isFinishing());
    }

    @Test
    public void storedAcornsOpenTheProfileSignedInElseSignIn() throws Exception {
        PlayNowActivity game = playKitchenClash(true);
        View acorns = shown(game).getView().findViewById(R.id.acorns_stored_relative_layout);
        // Signed out, the stored acorns area opens SettingsActivity with redirectionStatus 2 and a
        // Please login toast.
        acorns.performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("redirectionStatus", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please login"));

        // Setting userInfo.username directly is enough to count as signed in, so the same tap now
        // opens MyProfileActivity.
        userInfo.username = "sam";
        acorns.performClick();
        assertEquals(MyProfileActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tweetHandsTheScoreToTheComposer() throws Exception {
        PlayNowActivity game = playKitchenClash(true);
        shown(game).getView().findViewById(R.id.tweet_button).performClick();

        // The chooser wraps the ACTION_SEND intent. Its text starts with the score and a hashtag
        // made from the program name without spaces, so Kitchen Clash becomes #KitchenClash.
        Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Just scored 40 points on Kitchen Clash trivia! #KitchenClash"));
    }

    @Test
    public void detailsShowEachAnswerAndTakeOneVoteAQuestion() throws Exception {
        // This round has one right and three wrong answers, so the detail list has four rows and
        // shows 10 acorns earned.
        PlayNowActivity game = playKitchenClash(false);
        shown(game).getView().findViewById(R.id.result_detail).performClick();
        DetailResultFragment details = (DetailResultFragment) shown(game);
        ListView list = (ListView) details.getView().findViewById(R.id.detail_result_list);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("10", text(details.getView(), R.id.acorns_earned_detail));

        View first = row(list, 0);
        // A right row shows the correct answer followed by - 5pts, and a wrong one ends with -
        // 0pts. Each row also shows the user's choice after Selected : .
        assertEquals(game.questions.getJSONObject(0).getString("correct") + " - 5pts",
                text(first, R.id.detail_result_single_row_right));
        assertEquals("Selected : " + game.selected.get(0), text(first, R.id.detail_result_signle_row_user_selected));
        assertTrue(text(row(list, 1), R.id.detail_result_single_row_right).endsWith(" - 0pts"));

        ImageButton up = (ImageButton) first.findViewById(R.id.detail_result_single_upvote);
        ImageButton down = (ImageButton) first.findViewById(R.id.detail_result_single_downvote);
        // Cleared so the vote requests alone are checked. Voting up then down on the same row
        // keeps only the up vote, and no vote request may run on the main thread.
        mainThreadRequests.clear();
        up.performClick();
        down.performClick();
        // The up button gets a colour filter once its vote is done, so the test waits on that.
        waitFor(() -> up.getColorFilter() != null);
        assertEquals(List.of(), mainThreadRequests);
        assertNull(down.getColorFilter());
        assertTrue(game.upvoted.get(0));
        assertFalse(game.downvoted.get(0));
        String id = game.questions.getJSONObject(0).getString("_id");
        // rate_question is asked with the question's _id, and its response must carry a rating of
        // 2.
        JSONObject rated = new JSONObject(Request.sendToURLReturnData(Globals.URL_PREFIX + "rate_question?questionid=" + id, null));
        assertEquals(2, rated.getInt("rating"));
    }

    @Test
    public void aProgramWithoutQuestionsEndsWithTheTimerAndItsPostedQuestionIsAskedNext() throws Exception {
        // Coastal Wilds starts with no questions: the timer ends the empty question screen, Next
        // leads to the result, and result_post opens a form for a new question.
        PlayNowActivity game = play("EP0005", "SH0005", "Coastal Wilds");
        assertEquals(0, game.numQuestions);
        QuestionFragment question = (QuestionFragment) shown(game);
        timeRunsOut();
        question.next.performClick();
        shown(game).getView().findViewById(R.id.result_post).performClick();

        View form = shown(game).getView();
        // Texts and field ids are paired by index: the question, the correct answer, then three
        // wrong ones.
        String[] texts = {"Which coast is filmed?", "The north", "The south", "The east", "The west"};
        int[] ids = {R.id.post_question_content, R.id.post_question_correct, R.id.post_question_wrong1,
                R.id.post_question_wrong2, R.id.post_question_wrong3};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(texts[i]);
        }
        form.findViewById(R.id.post_question_post).performClick();
        // Posting returns to the result screen.
        assertTrue(shown(game) instanceof ResultFragment);

        // A new round for the same program now has the posted question as its only one.
        PlayNowActivity next = play("EP0005", "SH0005", "Coastal Wilds");
        assertEquals(1, next.numQuestions);
        assertEquals("Which coast is filmed?", ((QuestionFragment) shown(next)).content.getText().toString());
    }
}
