package com.valnemex.d9.disneygame;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The total of the last three-jump game, kept in the activity's preferences across runs.
 */
public class Score {
	private static SharedPreferences preferences() {
		return Constant.mainActivity.getSharedPreferences("score", Context.MODE_PRIVATE);
	}

	public static int getScore() {
		return preferences().getInt("score", 0);
	}

	public static void saveScore(int score) {
		preferences().edit().putInt("score", score).commit();
	}
}
