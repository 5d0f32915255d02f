/*
 * Stand-in for Amazon GameCircle's client: initialize logs the features asked for, tells the
 * callback the service is ready, and hands out clients that log what they are given.
 */
package com.amazon.ags.api;

import android.app.Application;
import android.util.Log;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.WhisperSyncClient;

import java.util.EnumSet;

public class AmazonGamesClient implements AmazonGames
{
	private final AchievementsClient achievements = new AchievementsClient();
	private final LeaderboardsClient leaderboards = new LeaderboardsClient();
	private final WhisperSyncClient whisperSync;

	private AmazonGamesClient(Application application)
	{
		whisperSync = new WhisperSyncClient(application);
	}

	public static AmazonGames initialize(Application application, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features)
	{
		Log.i("AmazonGamesClient", "initialize " + features);
		AmazonGamesClient client = new AmazonGamesClient(application);
		// Here the callback runs before initialize returns. The library reports readiness later,
		// asynchronously.
		callback.onServiceReady();
		return client;
	}

	public AchievementsClient getAchievementsClient() { return achievements; }
	public LeaderboardsClient getLeaderboardsClient() { return leaderboards; }
	public WhisperSyncClient getWhisperSyncClient() { return whisperSync; }
}
