import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.garbevel.android.twitter.OAuthRequestTokenTask;
import com.garbevel.android.twitter.TwDialog;
import com.garbevel.android.twitter.TwitterStore;
import com.garbevel.android.twitter.TwitterUtils;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

class twitter {
	
	final String TAG = getClass().getName();
	String message = null;
	String url = null;
	int done = 0;
	private OAuthConsumer consumer;
	private OAuthProvider provider;
	private TwitterStore store;
	OAuthRequestTokenTask task;
	/**
	 * Implemented natively; receives the final result of every path that returns -1.
	 */
	public native void Callback( boolean result );
	
	final String GetStringFromResources(String name)
    {
    	// Looks a string resource up by name at runtime; a missing name makes getString throw,
    	// since getIdentifier then returns 0.
    	Resources R = LoaderAPI.getActivity().getResources();
    	
    	return R.getString(R.getIdentifier(name, "string", LoaderAPI.getActivity().getPackageName()));
    }
	
    /**
     * Called by native call.
     * @return 0 on success, 1 on failure, -1 when the result is delivered through Callback.
     */
    public int PostToTwitter(final String message, final String consumerKey, final String consumerSecret) {
    	int result = 1; //default as failed.
    	
    	Log.i(TAG, "PostToTwitter");
    	
        // A new store is created on every call and replaces the shared field that sendTweet,
        // follow and the dialog use.
        store = new TwitterStore(LoaderActivity.m_Activity);
        
        Log.i(TAG, "TwitterStore created");
        
		if (TwitterUtils.isAuthenticated(store, consumerKey, consumerSecret)) {
			Log.i(TAG, "Authenticated in twitter! Post.");
			if (sendTweet(message, consumerKey, consumerSecret)){
				Log.i(TAG, "Twit posted!");
				result = 0; //succeeded
			}else{
				Log.i(TAG, "Twit failed!");
				result = 1;
			}
		} else { // Not in local store.  Create a request token and prompt user for authorization.
			Log.i(TAG, "NOT Authenticated in twitter! Login.");
			// Stored on the instance because the listener runs after this method returns; a second
			// call before the dialog completes overwrites the message sent.
			this.message = message; //saving the message for usage in callback
			boolean authorized = true;
			try {
				// Performs a network request on the calling thread and fills consumer, provider
				// and url, which the dialog below reads.
				retrieveRequestToken(consumerKey, consumerSecret); //saves the authorize url to "url"
			}
			catch (Exception e) {
				e.printStackTrace();
				authorized = false;
				Toast(GetStringFromResources("CFTwitterDisconnect"));
				Log.e(TAG,"Error during Auth.",e);
			}
			
			if (!authorized) {
				Callback(false);
				// Callback is already invoked before returning -1, so the native side gets its
				// answer through Callback even on this early failure.
				return -1;
			}
			
			// This pops up the application's web dialog with the authorize URL; the result comes back through the listener.
			LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
	            public void run() {
					Log.d(TAG, "Popping a browser View with the authorize URL : " + url);
					TwDialog twDialog = new TwDialog(LoaderActivity.m_Activity, consumer, provider, store, url, new TwDialog.DialogListener(){
						@Override
						public void onComplete() {
							   Log.d(TAG, "onComplete");
						         // Check to see if authorisation was successful.
						         if (TwitterUtils.isAuthenticated(store, consumerKey, consumerSecret)) {
						        	// Runs on the UI thread, so sendTweet's network call and
						        	// Callback happen there rather than on the native caller's
						        	// thread.
						        	Callback(sendTweet(twitter.this.message, consumerKey, consumerSecret)); //authorisation was successful, send tweet
						         }
						         else {
						        	Toast(GetStringFromResources("CFTwitterError"));
						        	Callback(false);
						         }
						}
						@Override
						public void onCancel() {
							Log.d(TAG, "onCancel");
							Callback(false);
						}
						@Override
						public void onError(String description) {
							Toast(GetStringFromResources("CFTwitterError"));
							Log.d(TAG, "onError");
							Log.e(TAG, description);
							Callback(false);
						}
					});
					twDialog.show(); //show the browser view; the listener reports the result
	            }
			});
			Log.i(TAG, "PostToTwitter ended. Wait for callback");
			// -1 tells the native side not to act on the return value; exactly one Callback call
			// follows later from the dialog listener.
			result = -1; //will be handle in callback
		}
		return result;
    }
    
    /**
     * Always shows the login dialog, even if tokens are already stored, and reports through
     * Callback.
     */
    public int LoginToTwitter(final String consumerKey, final String consumerSecret){
    	store = new TwitterStore(LoaderActivity.m_Activity);
    	Log.i(TAG, "Login To Twitter");  					  	  
		boolean authorized = true;
		try {
			retrieveRequestToken(consumerKey, consumerSecret);
		}
		catch (Exception e) {
			e.printStackTrace();
			authorized = false;
			Toast(GetStringFromResources("CFTwitterDisconnect"));
			Log.e(TAG,"Error during Auth.",e);
		}		
		if (!authorized) {
			Callback(false);
			return -1;
		} 		
		// This pops up the application's web dialog with the authorize URL; the result comes back through the listener.
		LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
            public void run() {
				Log.d(TAG, "Popping a browser View with the authorize URL : " + url);
				TwDialog twDialog = new TwDialog(LoaderActivity.m_Activity, consumer, provider, store, url, new TwDialog.DialogListener(){
					@Override
					public void onComplete() {
						   Log.d(TAG, "onComplete");
					         // Check to see if authorisation was successful.
					         if (TwitterUtils.isAuthenticated(store, consumerKey, consumerSecret)) {
					        	Toast(GetStringFromResources("CFTwitterLogin"));
					        	Callback(true); //authorisation was successful
					         }
					         else {
					        	Toast(GetStringFromResources("CFTwitterError"));
					        	Callback(false);
					         }
					}
					@Override
					public void onCancel() {
						Log.d(TAG, "onCancel");
						Callback(false);
					}
					@Override
					public void onError(String description) {
						Toast(GetStringFromResources("CFTwitterError"));
						Log.d(TAG, "onError");
						Log.e(TAG, description);
						Callback(false);
					}
				});
				twDialog.setTwitterTitle(GetStringFromResources("CFTwitterTitle"));
				twDialog.show(); //show the browser view; the listener reports the result
            }
		});
		// Always -1: success or failure is reported only through Callback, either above on token
		// failure or from the dialog listener.
		return -1; 
    }
    
    public int FollowOnTwitter(final String message, final String consumerKey, final String consumerSecret){
    	int result = 1; //default as failed
    	store = new TwitterStore(LoaderActivity.m_Activity);
        
		// Same flow as PostToTwitter: 0 or 1 when already authorised, otherwise -1 with the result
		// delivered through Callback.
		if (TwitterUtils.isAuthenticated(store, consumerKey, consumerSecret)) {
			
			// The message parameter is passed as the user id to follow.
			if(follow(message, consumerKey, consumerSecret)){
				result = 0;
			}else{
				result = 1; //failed
			}
		}else{
			Log.i(TAG, "NOT Authenticated in twitter! Login.");
			this.message = message; //saving the message for usage in callback
			boolean authorized = true;
			try {
				retrieveRequestToken(consumerKey, consumerSecret); //saves the authorize url to "url"
			}
			catch (Exception e) {
				e.printStackTrace();
				authorized = false;
				Toast(GetStringFromResources("CFTwitterDisconnect"));
				Log.e(TAG,"Error during Auth.",e);
			}
			
			if (!authorized) {
				Callback(false);
				return -1;
			}
			
			LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
	            public void run() {
					Log.d(TAG, "Popping a browser View with the authorize URL : " + url);
					TwDialog twDialog = new TwDialog(LoaderActivity.m_Activity, consumer, provider, store, url, new TwDialog.DialogListener(){
						@Override
						public void onComplete() {
							   Log.d(TAG, "onComplete");
						         // Check to see if authorisation was successful.
						         if (TwitterUtils.isAuthenticated(store, consumerKey, consumerSecret)) {
						        	Callback(follow(twitter.this.message, consumerKey, consumerSecret)); //authorisation was successful, follow
						         }
						         else {
						        	Toast(GetStringFromResources("CFTwitterError"));
						        	Callback(false);
						         }
						}
						@Override
						public void onCancel() {
							Log.d(TAG, "onCancel");
							Callback(false);
						}
						@Override
						public void onError(String description) {
							Toast(GetStringFromResources("CFTwitterError"));
							Log.d(TAG, "onError");
							Log.e(TAG, description);
							Callback(false);
						}
					});
					twDialog.setTwitterTitle(GetStringFromResources("CFTwitterTitle"));
					twDialog.show(); //show the browser view; the listener reports the result
	            }
			});
			Log.i(TAG, "FollowOnTwitter ended. Wait for callback");
			result = -1;
		}		
		return result;
    }
    
    /**
     * Send a tweet.
     * @param message The tweet.
     * @param consumerKey  The application's consumer key.
     * @param consumerSecret  The application's consumer secret.
     * @return Returns true if the tweet completed successfully.
     */
    public boolean sendTweet(final String message, final String consumerKey, final String consumerSecret) {
        // Stays true only when TwitterUtils.sendTweet returns without throwing.
        boolean result = true;
        try {
        	Log.i(TAG, "Sending");
            TwitterUtils.sendTweet(store, message, consumerKey, consumerSecret);
            Toast(GetStringFromResources("CFTwitterPost"));
        } catch (Exception e) {
        	String errorMessage = e.getLocalizedMessage();
        	// An exception whose message starts with "403" still shows the posted toast, yet the
        	// result stays false in both branches, so callers see failure either way.
        	if (errorMessage == null || !errorMessage.startsWith("403")) {
        		Toast(GetStringFromResources("CFTwitterError"));
        		result = false;
        	}
        	else {
        		Toast(GetStringFromResources("CFTwitterPost"));
        		result = false;
        	}
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Returns false on any exception and shows the error toast.
     */
    public boolean follow(String userid, final String consumerKey, final String consumerSecret){
    	boolean result = true;
    	try{
    		TwitterUtils.follow(store, userid, consumerKey, consumerSecret);
    		Toast(GetStringFromResources("CFTwitterFollow"));
    	}catch(Exception e){
    		Toast(GetStringFromResources("CFTwitterError"));
    		result = false;
    		e.printStackTrace();    		
    	}
    	return result;
    }
    
    /**
     * Creates the OAuth consumer and provider and stores the authorize URL in "url".
     * @throws OAuthMessageSignerException
     * @throws OAuthNotAuthorizedException
     * @throws OAuthExpectationFailedException
     * @throws OAuthCommunicationException
     */
    private void retrieveRequestToken(String consumerKey, String consumerSecret) throws OAuthMessageSignerException, OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException {
        consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
        provider = new CommonsHttpOAuthProvider("https://api.twitter.com/oauth/request_token", "https://api.twitter.com/oauth/access_token", "https://api.twitter.com/oauth/authorize");
        // The callback URI passed here is the one the authorize page redirects to; TwDialog
        // receives the same consumer and provider, so both must be created before the dialog is
        // shown, and a later call replaces them.
        url = provider.retrieveRequestToken(consumer, "x-oauthflow-twitter://callback");
    }
    
    /**
     * Show a toast.
     * @param text  Text to show.
     */
    private void Toast(final String text) {        
        // Toasts need the UI thread; posting lets this be called from the native thread or the
        // listener.
        LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(LoaderActivity.m_Activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
