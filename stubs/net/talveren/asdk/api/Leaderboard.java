/*
 * Stand-in for the GREE platform's leaderboards: a score is logged for a signed-in user.
 */
package net.talveren.asdk.api;

import android.util.Log;

import net.talveren.asdk.api.auth.Authorizer;

import org.apache.http.HeaderIterator;

public class Leaderboard
{
	public interface SuccessListener
	{
		void onSuccess();
		void onFailure(int responseCode, HeaderIterator headers, String response);
	}

	public static void createScore(String leaderboardId, long score, SuccessListener listener)
	{
		if (!Authorizer.isAuthorized())
		{
			listener.onFailure(401, null, "not signed in");
			return;
		}
		Log.i("GreeLeaderboard", "score " + score + " on " + leaderboardId);
		listener.onSuccess();
	}
}
