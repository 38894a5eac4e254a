/*
 * Decides on each app launch whether to fire a rating-prompt callback, using counters kept in the
 * apprater preferences. Once the dontshowagain flag is true, this returns early, so nothing is
 * counted and the callback never fires.
 */
package com.valraro.speakit.model;

import android.content.Context;
import android.content.SharedPreferences;

public class RateUs {

	private final static int DAYS_UNTIL_PROMPT = 5;
	private final static int LAUNCHES_UNTIL_PROMPT = 5;

	public interface onRateTimeListener{
		void onRate();
	}

	static public void app_launched(Context mContext, onRateTimeListener task) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) { return ; }

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// Five days is 5 × 86,400,000 = 432,000,000 ms, which fits in an int. Once both
			// thresholds are met, onRate runs on every later launch while dontshowagain stays
			// false.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				task.onRate();
			}
		}

		editor.apply();
	}

}
