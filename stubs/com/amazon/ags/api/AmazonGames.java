/*
 * Stand-in for Amazon GameCircle (a sign-in service, not rebuilt here): the clients of one
 * initialized GameCircle session.
 */
package com.amazon.ags.api;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.WhisperSyncClient;

public interface AmazonGames
{
	AchievementsClient getAchievementsClient();
	LeaderboardsClient getLeaderboardsClient();
	WhisperSyncClient getWhisperSyncClient();
}
