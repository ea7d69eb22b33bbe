/*
 * Pairs a username with an integer score; sorting orders higher scores first, and toString gives
 * the tab-separated form leaderboard stores.
 */
package com.quarenor.ntvb;

public class user_score implements Comparable<user_score>{
	public String username;
	public int score;
	public user_score(int score, String username) {
		this.username = username;
		this.score = score;
	}


	@Override
	public int compareTo(user_score a) {
	  return Integer.compare(a.score, score);
	}	

    @Override
    public String toString() {
        return this.username + "\t" + this.score;
    }
}
