/*
 * Stand-in for Amazon GameCircle's achievements client: logs what it is given.
 */
package com.amazon.ags.api.achievements;

import android.util.Log;

public class AchievementsClient
{
	public void updateProgress(String id, float percent)
	{
		Log.i("AchievementsClient", "updateProgress " + id + " " + percent);
	}

	public void showAchievementsOverlay()
	{
		Log.i("AchievementsClient", "showAchievementsOverlay");
	}
}
