package com.quarenor.ntvb.screens;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quarenor.ntvb.R;
import com.quarenor.ntvb.basic_page;
import com.quarenor.ntvb.leaderboard;
import com.quarenor.ntvb.userInfo;
import com.quarenor.ntvb.user_score;

/**
 * Records the score it was opened with and lists the top five, highest first.
 */
public class leader_board extends basic_page {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leader_board);

		// ten points a correct answer, as the game counts them
		int correct = this.getIntent().getIntExtra("correct", 0);
		// Loads the stored board before adding the new score, so the score is merged with earlier
		// ones.
		leaderboard.load(this);
		// For example, 3 correct answers give 30 points. The score is stored under the current
		// username, which is "" when nobody is signed in.
		leaderboard.store_and_update(new user_score(correct * 10, userInfo.username), this);

		String[] rows = new String[leaderboard.leaders.size()];
		for (int i = 0; i < rows.length; i++) {
			user_score one = leaderboard.leaders.get(i);
			// Ranks count from 1, as in "1. sam 50".
			rows[i] = (i + 1) + ". " + one.username + " " + one.score;
		}
		ListView list = (ListView) this.findViewById(R.id.leaders);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.single_row, R.id.list_activity_title, rows));
	}
}
