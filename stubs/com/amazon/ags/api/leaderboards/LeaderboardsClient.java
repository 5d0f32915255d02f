/*
 * Stand-in for Amazon GameCircle's leaderboards client: logs what it is given.
 */
package com.amazon.ags.api.leaderboards;

import android.util.Log;

public class LeaderboardsClient
{
	public void submitScore(String id, long score)
	{
		Log.i("LeaderboardsClient", "submitScore " + id + " " + score);
	}

	public void showLeaderboardOverlay(String id)
	{
		Log.i("LeaderboardsClient", "showLeaderboardOverlay " + id);
	}
}
