import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garbevel.mykingdomfortheprincess3.free.Main;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * Plays the Marmalade engine's part, since the native game is not in this project: starts Main as
 * Android would, then calls one entry of each extension from a loader thread of its own, with the
 * native callbacks supplied by overriding them, and prints what comes back. Meanwhile the main
 * thread idles Robolectric's main looper, as Android's UI thread would. The tests share its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class MarmaladeHost
{
	/** Starts the stand-in server and the launcher activity. */
	static Main startGame() throws Exception
	{
		// The server starts before the activity so that anything Main fetches at start-up finds
		// it.
		StandInServer.start();
		// setup() runs Main through create, start and resume, as a launch would.
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Starts call on a loader thread; the caller idles the main looper while it runs. */
	static <T> FutureTask<T> startOnLoader(Callable<T> call)
	{
		FutureTask<T> task = new FutureTask<T>(call);
		// Each call gets its own thread. Work the call posts to the main looper only runs while
		// the test thread idles it, so the caller must keep idling.
		new Thread(task, "loader").start();
		return task;
	}

	/** Runs call on a loader thread and returns its result, idling the main looper meanwhile. */
	static <T> T onLoader(Callable<T> call) throws Exception
	{
		FutureTask<T> task = startOnLoader(call);
		idleUntil(task::isDone);
		// An exception thrown on the loader comes back here wrapped in ExecutionException.
		return task.get();
	}

	/** Idles the main looper until probe gives a value other than null or false. */
	static <T> T idleUntil(Supplier<T> probe) throws InterruptedException
	{
		// The deadline is 20 seconds, and each round sleeps 10 ms.
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			T value = probe.get();
			// Only null and false keep the wait going, so 0, an empty string or an empty list end
			// it.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			// The deadline is checked after the probe, so the last round still probes once before
			// failing.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(10);
		}
	}

	/** The latest alert dialog once it is showing. */
	static AlertDialog shownAlert() throws InterruptedException
	{
		return idleUntil(() -> {
			// The latest alert may not be showing yet, so the wait continues until it is.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() ? dialog : null;
		});
	}

	/** Plays the user's browser on the authorize page: the callback URL its authorize link leads to. */
	static String authorizeLink(String authorizeUrl) throws Exception
	{
		try (InputStream in = new URL(authorizeUrl).openStream())
		{
			// Takes the first callback link in the page that carries oauth_verifier. If there is
			// none, group(1) throws IllegalStateException.
			Matcher link = Pattern.compile("href=\"(x-oauthflow-twitter://[^\"]*oauth_verifier[^\"]*)\"")
					.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			link.find();
			// The link comes from an HTML attribute, so &amp; is turned back into & before the
			// verifier is read from it.
			return link.group(1).replace("&amp;", "&");
		}
	}

	/** The WebView of the latest dialog once it is showing. */
	static WebView dialogWebView() throws InterruptedException
	{
		return idleUntil(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// This expects the WebView to be the first child of the dialog's content, where
			// TwDialog's setContentView puts it.
			return dialog != null && dialog.isShowing() ? (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) : null;
		});
	}

	/** The view added last to the activity's content. */
	static View topView(Activity activity)
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		// With no content children this is getChildAt(-1), which gives null.
		return content.getChildAt(content.getChildCount() - 1);
	}

	/** All that was logged under tag, a line a message. */
	static String logOf(String tag)
	{
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			text.append(item.msg).append('\n');
		// Each message ends with a newline. A tag with nothing logged gives an empty string.
		return text.toString();
	}

	@Test
	public void playsTheEngine() throws Exception
	{
		Main main = startGame();
		// Promo prepare needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.out.println("AndroidMarmUtils.MarmUtilsGetVersionString -> " + onLoader(() -> new AndroidMarmUtils().MarmUtilsGetVersionString()));

		FutureTask<Boolean> okCancel = startOnLoader(() -> new MarmMessages().MarmDialogOkCancel("Save", "Save the game?", "OK", "Cancel", 1));
		shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(okCancel::isDone);
		System.out.println("MarmMessages.MarmDialogOkCancel (OK pressed) -> " + okCancel.get());

		// The value starts at -1 so the wait below holds until CallbackPrepare has run, even when
		// it reports 0.
		final int[] prepared = {-1};
		onLoader(() -> new AndroidPromo() { public void CallbackPrepare(int ready) { prepared[0] = ready; } }.AndroidPromoPrepare());
		System.out.println("AndroidPromo.AndroidPromoPrepare -> CallbackPrepare(" + idleUntil(() -> prepared[0] >= 0 ? prepared[0] : null) + ")");

		NevoBanner banners = new NevoBanner();
		int handle = onLoader(() -> banners.NevoBannerBorderAdCreate(0, 0, 320, 60, 10, 5, 300, 50, "banner_border", "x-12-7"));
		// The ad WebView is the first child of the layout added last.
		WebView ad = idleUntil(() -> (WebView) ((ViewGroup) topView(main)).getChildAt(0));
		System.out.println("NevoBanner.NevoBannerBorderAdCreate -> handle " + handle + ", ad loads " + idleUntil(() -> shadowOf(ad).getLastLoadedUrl()));

		GetJarOfferWall wall = new GetJarOfferWall();
		System.out.println("GetJarOfferWall.GetJarBuy -> " + onLoader(() -> wall.GetJarBuy("offer-key", "castle_pack", "Castle pack", "More castles", 100))
				+ ", GetJarCheck -> " + onLoader(() -> wall.GetJarCheck("castle_pack")));

		System.out.println("gamecircle.GameCircleInitialize -> " + onLoader(() -> new gamecircle().GameCircleInitialize(0x7)));

		googleanalytics analytics = new googleanalytics();
		onLoader(() -> { analytics.GAStartSession("UA-00000000-1"); analytics.GAOpenPage("menu"); analytics.GAStopSession(); return null; });
		System.out.println("googleanalytics: session started, page view dispatched, session stopped");

		System.out.println("greeplatform.initializeGree -> " + onLoader(() -> new greeplatform().initializeGree("key", "secret", "greeapp://start", false)));

		// The value starts as null. A Callback(false) also keeps idleUntil waiting, so a failed
		// login ends in the timeout.
		final Boolean[] loggedIn = {null};
		twitter tw = new twitter() { public void Callback(boolean result) { loggedIn[0] = result; } };
		System.out.println("twitter.LoginToTwitter -> " + onLoader(() -> tw.LoginToTwitter("consumer-key", "consumer-secret")));
		WebView page = dialogWebView();
		// This does what a browser click on the authorize page would do. It fetches the page and
		// passes its callback link to the dialog's client.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorizeLink(shadowOf(page).getLastLoadedUrl()));
		System.out.println("twitter: Callback(" + idleUntil(() -> loggedIn[0]) + ")");
	}
}
