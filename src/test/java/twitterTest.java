import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garbevel.android.twitter.TwitterStore;
import com.garbevel.mykingdomfortheprincess3.free.Main;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class twitterTest
{
	private static final String KEY = "consumer-key";
	private static final String SECRET = "consumer-secret";
	private Main main;
	private final List<Boolean> callbacks = new CopyOnWriteArrayList<Boolean>();
	private final twitter tw = new twitter() {
		@Override
		public void Callback(boolean result) { callbacks.add(result); }
	};

	@Before
	public void start() throws Exception
	{
		main = MarmaladeHost.startGame();
	}

	/** Plays the user on the shown authorize page: follows the app's authorize link and waits for the Callback. */
	private void authorize() throws Exception
	{
		WebView page = MarmaladeHost.dialogWebView();
		// The page's client gets the authorize link built from the last URL the page loaded, as
		// when a user taps it.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, MarmaladeHost.authorizeLink(shadowOf(page).getLastLoadedUrl()));
		MarmaladeHost.idleUntil(() -> !callbacks.isEmpty());
	}

	private String toast() throws Exception
	{
		return MarmaladeHost.idleUntil(ShadowToast::getTextOfLatestToast);
	}

	@Test
	public void postLogsInFirstThenTweetsAtOnce() throws Exception
	{
		String message = "Castle built " + System.nanoTime();
		assertEquals(-1, (int) MarmaladeHost.onLoader(() -> tw.PostToTwitter(message, KEY, SECRET)));
		authorize();
		assertEquals(List.of(true), callbacks);
		assertEquals("Your tweet was posted.", toast());

		// With the stored login a new text posts at once and returns 0, while the same text as
		// before returns 1; neither adds a Callback result.
		assertEquals(0, (int) MarmaladeHost.onLoader(() -> tw.PostToTwitter(message + " again", KEY, SECRET)));
		assertEquals(1, (int) MarmaladeHost.onLoader(() -> tw.PostToTwitter(message, KEY, SECRET)));
		assertEquals(1, callbacks.size());
	}

	@Test
	public void postWithTheServerDownCallsBackFalse() throws Exception
	{
		// The server is restarted in finally, so later tests find it running even if the call
		// throws.
		StandInServer.stop();
		try
		{
			// Posting still returns -1 first, then calls back false and shows a could-not-connect
			// toast.
			assertEquals(-1, (int) MarmaladeHost.onLoader(() -> tw.PostToTwitter("Castle built", KEY, SECRET)));
		}
		finally
		{
			StandInServer.start();
		}
		assertEquals(List.of(false), callbacks);
		assertEquals("Could not connect to Twitter.", toast());
	}

	@Test
	public void loginStoresTheTokenOrIsCancelled() throws Exception
	{
		assertEquals(-1, (int) MarmaladeHost.onLoader(() -> tw.LoginToTwitter(KEY, SECRET)));
		MarmaladeHost.dialogWebView();
		// Cancelling the login dialog is expected to report false.
		ShadowDialog.getLatestDialog().cancel();
		MarmaladeHost.idleUntil(() -> !callbacks.isEmpty());
		assertEquals(List.of(false), callbacks);

		callbacks.clear();
		assertEquals(-1, (int) MarmaladeHost.onLoader(() -> tw.LoginToTwitter(KEY, SECRET)));
		assertEquals("Log in to Twitter", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		authorize();
		assertEquals(List.of(true), callbacks);
		assertEquals("You are logged in to Twitter.", toast());
		// A successful login leaves a token in TwitterStore.
		assertNotNull(new TwitterStore(main).getToken());
	}

	@Test
	public void deniedOrWrongVerifierCallsBackFalse() throws Exception
	{
		for (String answer : new String[] {"denied=1", "oauth_verifier=wrong"})
		{
			callbacks.clear();
			MarmaladeHost.onLoader(() -> tw.LoginToTwitter(KEY, SECRET));
			WebView page = MarmaladeHost.dialogWebView();
			// The page gets the callback URL straight away, carrying a denial or a wrong verifier;
			// both must report false.
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "x-oauthflow-twitter://callback?" + answer);
			MarmaladeHost.idleUntil(() -> !callbacks.isEmpty());
			assertEquals(List.of(false), callbacks);
		}
		assertEquals("Twitter reported an error.", toast());
		// Neither failure stores a token.
		assertNull(new TwitterStore(main).getToken());
	}

	@Test
	public void followAfterLoginThenAtOnce() throws Exception
	{
		assertEquals(-1, (int) MarmaladeHost.onLoader(() -> tw.FollowOnTwitter("12345", KEY, SECRET)));
		authorize();
		assertEquals(List.of(true), callbacks);
		assertEquals("You are now following us on Twitter.", toast());
		// Once logged in, a follow returns 0 at once.
		assertEquals(0, (int) MarmaladeHost.onLoader(() -> tw.FollowOnTwitter("12345", KEY, SECRET)));
	}
}
