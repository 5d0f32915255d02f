/*
 * Connects the engine to the GREE platform for sign-in, achievements, leaderboards and dashboards.
 * Initialization is posted to the UI thread; loadAchievements fetches the achievement list once
 * and the class itself receives the result as the list listener, filling a local list that
 * unlockAchievement later searches by id. Unlocking, score submission and dashboards do nothing
 * unless the user is already authorized, which authorizeGree arranges through the login screen.
 * Failures are logged and several are shown to the user through the private Toast helper.
 */
import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.talveren.asdk.api.Achievement;
import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.Leaderboard;
import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.api.ui.AsyncErrorDialog;
import net.talveren.asdk.api.ui.Dashboard;

import org.apache.http.HeaderIterator;

/**
*  GREE Platform
*/
class greeplatform implements Achievement.AchievementListUpdateListener {

    /**
     * Start index passed to the achievement load request.
     */
    private int startIndex = 1;
    /**
     * Number of entries unlockAchievement searches; first set to the requested count, then
     * replaced by the number actually delivered in onSuccess.
     */
    private int count = -1;
    private List<Achievement> achievements = new ArrayList<Achievement>();

    private final int  DEFAULT_DASHBOARD = 0;
    private final int  ACHIEVEMENTS_DASHBOARD = 1;
    private final int  HIGHSCORE_DASHBOARD = 2;

    /**
     * Initialize GREE Platform on the UI thread.
     */
    public int initializeGree(final String consumerKey, final String consumerSecret,
            final String redirectUri, final boolean protection) {

    	final Activity activity = LoaderAPI.getActivity();
        if ( activity == null )
        {
        	return (1);
        }
        // Initialization runs later on the UI thread, so the 0 returned here means only that it
        // was posted; its failures are logged, not returned. A 1 means no activity was available.
        activity.runOnUiThread( new Runnable(){
		public void run() 
		{
            try 
            {
            	Log.i("GREE Platform", "Start GREE Platform initialization.");

	            TreeMap <String, Object> options = new TreeMap <String, Object> ();
	            // Fixed options: production mode and letting the user opt out.
	            options.put("developmentMode", "production");
	            options.put("allowUserOptOutOfGREE", true);
	
	            GreePlatform.initializeWithUnencryptedConsumerKeyAndSecret(activity,
	                        consumerKey, consumerSecret, redirectUri, options,
	                        protection);
            }
            catch(Exception e)
            {
            	Log.e("GREE Platform","Error: GREE Platform initialization. "+e);
            }
		}});
        return 0;
    }

    public void loadAchievements(int loadedCount) {
    	
    	try 
    	{
	        if (achievements.isEmpty()) { // Load achievements only once.
	            this.count = loadedCount;
	            Achievement.loadAchievements(this.startIndex, this.count, this);
	        }
    	}
    	catch(Exception e)
    	{
    		Toast("GREE Platform internal error.");
    	}
    }

    @Override
    public void onFailure(int errorCode, org.apache.http.HeaderIterator headerIterator, String errorData) {
        Log.i("Achievement", "Failed when trying to load the achievements." + errorData);
    }

    @Override
    public void onSuccess(int loadedStartIndex, int loadedCount, Achievement[] loadedAchievements) {
        // Setting count to the delivered length keeps the unlock loop within the list.
        this.count = loadedAchievements.length;
        for (int i = 0; i < loadedAchievements.length; i++) {
            this.achievements.add(loadedAchievements[i]);
        }
        Log.v("Achievement", "Number of loaded Achievements: " + loadedCount);
    }

    /**
     * Unlock a GREE achievement.
     */
    public void unlockAchievement(final String achievementId) {

        // Until onSuccess has filled the list, unlocking is skipped, so loadAchievements must
        // succeed first.
        if (this.achievements.isEmpty()) {
            Log.v("Achievement", "Achievements is empty.");
            return;
        }
        
        try
        {
        	if (!Authorizer.isAuthorized()) { 
        		return;// Imposes authorization.
        	}
        	
	        Achievement.AchievementChangeListener listener = new Achievement.AchievementChangeListener() {
	            @Override
	            public void onSuccess() {
	                Log.i("Achievement", "Achievement unlocked: " + achievementId);
	            }
	
				@Override
				public void onFailure(int errorNumber,
						HeaderIterator headerIterator, String errorData) {
					Log.i("Achievement", "Failed to unlock achievement: " + achievementId);
					Toast("Error " + errorNumber + " (" + errorData + ") unlocking achievement.");
				}
	        };
	
	        // Ids are compared ignoring case and only the first match is unlocked; an unknown id
	        // does nothing.
	        for (int i = 0; i < this.count; i++) {
	            final boolean matched = this.achievements.get(i).getId().equalsIgnoreCase(achievementId);
	            if (matched) {
	                this.achievements.get(i).unlock(listener);
	                return;
	            }
	        }
        }
    	catch(Exception e)
    	{
    		Toast("GREE Platform internal error.");
    	}
    }

    /**
     * Set high score to a GREE leaderboard.
     */
    public void setHighScore(final String leaderboardID, final long longScoreValue) {
    	
        // This check sits outside the try, so an exception from it reaches the caller.
        if (!Authorizer.isAuthorized()) { 
        	return; // Imposes authorization.
        }
        
    	long MaxHighScore = 10000000000L;
        Log.v("GreePlatformApp", "MaxHighScore: " + MaxHighScore);
        
        // Only scores strictly between 0 and 10,000,000,000 are sent; 0, negatives and
        // 10,000,000,000 or more are dropped without a message.
        if ( longScoreValue < MaxHighScore && longScoreValue > 0)
        {
        	try
        	{
				Leaderboard.createScore(leaderboardID, longScoreValue,
					    new Leaderboard.SuccessListener() {
					        @Override
					        public void onSuccess() {
					            Log.i("Leaderboard", "Score submitted. board:" + leaderboardID + " score:" + longScoreValue);
					        }
	
							@Override
							public void onFailure(int errorNumber, org.apache.http.HeaderIterator headerIterator, String errorData) {
								Log.i("Leaderboard", "Failed to submit score. board:" + leaderboardID + " score:" + longScoreValue);
								Toast("Error " + errorNumber + " (" + errorData + ") submitting highscore.");
							}
					    });
        	}
        	catch( Exception e )
        	{
        		Toast("GREE Platform internal error.");
        	}
        }
    }

    boolean isAuthorizedInGree() {
        return Authorizer.isAuthorized();
    }

    /**
     * Opens Login Screen
     */
    public void authorizeGree() {
    	final LoaderActivity activity = LoaderAPI.getActivity();

        if ( activity == null )
        {
             return;
        }

        // When the platform reports an error dialog should be shown, it is shown instead of the
        // login screen.
        if ( AsyncErrorDialog.shouldShowErrorDialog(activity) ) 
        {
        	new AsyncErrorDialog(activity).show();
             return;
        }
        
    	try 
    	{
            // An already authorized user gets no login screen and no toast.
            if (Authorizer.isAuthorized() ) 
            {
            	return;
            }
    		Authorizer.authorize(activity,
            new Authorizer.AuthorizeListener() {
                @Override
                public void onAuthorized() 
                {
                    Log.d("Authorizer", "authorization is success");     
                    Toast("You are logged in to Gree.");
                }

                @Override
                public void onCancel() 
                {
                    Log.d("Authorizer", "authorization is cancelled");
                }

                @Override
                public void onError() 
                {
                    Log.d("Authorizer", "authorization error");
                }
            });
    	} 
    	catch(Exception e)
    	{
    		Toast("GREE Platform internal error.");
    	}
    }

    /**
     * Launch the Dashboard.
     */
    public void launchDashboard(int dashboardCaseNumber) {

        final LoaderActivity activity = LoaderAPI.getActivity();
        if ( activity == null )
        {
        	return;
        }

        try 
        {
        	if (!Authorizer.isAuthorized()) 
        	{
        		return; // Imposes authorization.
        	}
	        TreeMap<String, Object> options = new TreeMap<String, Object>();
	        options.put("app_id", GreePlatform.getOption("applicationId"));
	        options.put("user_id", GreePlatform.getLocalUserId());
	
	        // Case 0 opens the default dashboard; cases 1 and 2 open with the app and user ids in
	        // options; any other number opens nothing.
	        switch (dashboardCaseNumber) {
	        case DEFAULT_DASHBOARD:
	            Dashboard.launch(activity);
	            break;
	
	        case ACHIEVEMENTS_DASHBOARD:
	            Dashboard.launch(activity, 4, options);
	            break;
	
	        case HIGHSCORE_DASHBOARD:
	            Dashboard.launch(activity, 2, options);
	            break;
	        }
    	} 
    	catch(Exception e)
    	{
    		Toast("GREE Platform internal error.");
    	}
    }
    
    /**
     * Posts the toast to the UI thread so it can be called from the platform's listeners and any
     * other thread; does nothing without an activity.
     */
    private void Toast(final String text)
    {
    	final Activity activity = LoaderAPI.getActivity();
    	if ( activity == null )
    	{
    		return;
    	}
   		activity.runOnUiThread( new Runnable(){
    		public void run() 
  			{
    			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
  			}});
    }
}
