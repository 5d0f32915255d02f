/*
 * Connects the engine to the GameCircle service for achievements, leaderboards and Whispersync
 * file sync. GameCircleInitialize turns a feature bitmask into a feature set, starts the client
 * and, when the Whispersync bit is set, keeps the sync client and a callback that unpacks new
 * cloud data. The achievement and leaderboard methods return after logging if the client was never
 * started. The sync methods use the stored sync client, callback and filename filter, so
 * GameCircleInitialize with the Whispersync bit must come first and GameCircleSetSyncFilter should
 * be called before syncing.
 */
import android.app.Activity;
import android.util.Log;

import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.whispersync.SynchronizeMultiFileCallback;
import com.amazon.ags.api.whispersync.SynchronizeMultiFileProgressRequest;
import com.amazon.ags.api.whispersync.SynchronizeMultiFileRequest;
import com.amazon.ags.api.whispersync.WhisperSyncClient;
import com.amazon.ags.constants.whispersync.ConflictStrategy;
import com.ideaworks3d.marmalade.LoaderAPI;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.EnumSet;

/**
*  Amazon GameCircle
*/
class gamecircle 
{
	final static String TAG = "GameCircle";
	/**
	 * Bits of the properties mask passed to GameCircleInitialize; they are combined, for example 5
	 * asks for achievements and Whispersync.
	 */
	final static int AmazonGamesFeatureAchievements = 0x1;
    final static int AmazonGamesFeatureLeaderboards = 0x2;
    final static int AmazonGamesFeatureWhispersync  = 0x4;
	AmazonGames agsClient = null;

	/* Whispersync */
	WhisperSyncClient whisperSync = null;
	SynchronizeMultiFileCallback callback = null;
	FilenameFilter filter = null;
	
 	public int GameCircleInitialize(int properties)
 	{
 		Activity activity = LoaderAPI.getActivity();
 		if (activity != null)
 		{
 			final EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.noneOf(AmazonGamesFeature.class);
 			// Each set bit adds one feature; a mask of 0 starts the client with an empty feature
 			// set.
 			if ((properties & AmazonGamesFeatureAchievements) != 0)
 			{
 				myGameFeatures.add(AmazonGamesFeature.Achievements);
 			}
 			if ((properties & AmazonGamesFeatureWhispersync) != 0)
 			{
 				myGameFeatures.add(AmazonGamesFeature.Whispersync);
 			}
 			if ((properties & AmazonGamesFeatureLeaderboards) != 0)
 			{
 				myGameFeatures.add(AmazonGamesFeature.Leaderboards);
 			}
 			 
 			agsClient = AmazonGamesClient.initialize(activity.getApplication(), new AmazonGamesCallback() 
 			{
 				@Override
 				public void onServiceReady() 
 				{
 				}

 				public void onServiceNotReady(AmazonGamesStatus status)
 				{
 					//User cannot interact with GameCircle.
 					Log.i(TAG, "ServiceNotReady: "+status);
 					switch (status) {
 						case CANNOT_BIND:
 							break;
 						case CANNOT_AUTHORIZE:
 							break;
 						case NOT_AUTHORIZED:
 							break;
 						case NOT_AUTHENTICATED:
 							break;
 						default:
 							break;
 					}
 				}
 			},myGameFeatures);
 
 			// The sync client and callback exist only when this bit was set; otherwise whisperSync
 			// stays null for the sync methods.
 			if ((properties & AmazonGamesFeatureWhispersync) != 0)
 			{
 				whisperSync = agsClient.getWhisperSyncClient();
 				callback = new SynchronizeMultiFileCallback() 
 				{
 					@Override
 					public void onAlreadySynchronized() 
 					{
 					}
 					@Override
 					public void onConflictDeferral() 
 					{
 					}
 					@Override
 					public void onGameUploadSuccess() 
 					{
 					}
 					@Override
 					public void onSynchronizeFailure(ErrorCode code) 
 					{
 					}
 					// New cloud data is unpacked into the local files; an IOException is only
 					// printed.
 					@Override
 					public void onNewGameData() 
 					{
 						try 
 						{
 							whisperSync.unpackNewMultiFileGameData();
 						} 
 						catch (IOException e) 
 						{
 							e.printStackTrace();
 						}
 					}
 				};
 			}
 		}

 		// Returns 0 in every case, including when no activity is available and nothing was
 		// initialised.
 		return 0;
 	}
 	
 	public void GameCircleUpdateAchievement(String achivementID, int Progress) 
 	{
		if (agsClient == null)
		{
			Log.i(TAG, "GameCircle not inited");
			return;
		}

 		AchievementsClient achievementsClient = agsClient.getAchievementsClient();
 		// Progress is in tenths and is clamped to 0 to 1000 before division, so 455 sends 45.5,
 		// 1500 sends 100.0 and -3 sends 0.0.
 		if (Progress >= 1000)
 		{
 			Progress = 1000;
 			achievementsClient.updateProgress(achivementID, Progress/10.0f);	
 		}
 		else if (Progress <= 0)
 		{
 			Progress = 0;
 			achievementsClient.updateProgress(achivementID, Progress/10.0f);
 		}
 		else
 		{
 			achievementsClient.updateProgress(achivementID, Progress/10.0f);
 		}
 	}

 	public void GameCircleShowAchievements() 
 	{
		if (agsClient == null)
		{
			Log.i(TAG, "GameCircle not inited");
			return;
		}
 		agsClient.getAchievementsClient().showAchievementsOverlay();
 	}	
 	
 	public void GameCircleSetHighScore(String LeaderboardID, int HighScore) 
 	{
		if (agsClient == null)
		{
			Log.i(TAG, "GameCircle not inited");
			return;
		}

 		agsClient.getLeaderboardsClient().submitScore(LeaderboardID, HighScore);
 	}
 	
 	public void GameCircleShowLeaderboard(String leaderBoardID)
 	{
		if (agsClient == null)
		{
			Log.i(TAG, "GameCircle not inited");
			return;
		}

 		agsClient.getLeaderboardsClient().showLeaderboardOverlay(leaderBoardID);
 	}
 	
 	/**
 	 * Builds the filter used by the next sync; the filename argument does not affect it.
 	 */
 	public void GameCircleSetSyncFilter(String filename)
 	{
 		this.filter = new FilenameFilter() 
 		{
 			public boolean accept(File dir, String name) 
 			{
 				// Accepts any name of at least one character followed by ".txt", plus the exact
 				// name "profiles.dat".
 				return ( name.matches("(.+\\.txt)|(profiles\\.dat)") );
 			}
 		};
 	}

	/**
	 * With overrideConflict true, conflicts resolve to the cloud copy; otherwise the request keeps
	 * its default strategy.
	 */
	public void GameCircleStartSync(boolean overrideConflict)
	{
		final SynchronizeMultiFileRequest request = new SynchronizeMultiFileRequest(callback);
		if(overrideConflict)
		{
			request.setConflictStrategy(ConflictStrategy.AUTO_RESOLVE_TO_CLOUD);
		}
		whisperSync.setFilter(this.filter);
		whisperSync.synchronize(request);
	}

	/**
	 * The description is attached to the progress request before it is sent through the same
	 * filter and callback as a full sync.
	 */
	public void GameCircleProgressSync(String description)
	{
		final SynchronizeMultiFileProgressRequest request = new SynchronizeMultiFileProgressRequest(callback);
		whisperSync.setFilter(this.filter);
		request.setDescription(description);
		whisperSync.synchronizeProgress(request);
	}
}
