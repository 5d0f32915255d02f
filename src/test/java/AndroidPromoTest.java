/*
 * Robolectric tests for AndroidPromo, whose two native callbacks are overridden to record their
 * arguments into lists. Copy-on-write lists are used because results may be added from threads
 * other than the test's own. Each test starts Main and StandInServer through MarmaladeHost with
 * external storage marked mounted. The tests cover downloading the promo pages, the modal promo
 * WebView and its link rules, the subscribe spinner, the rate and review prompts, the network
 * check and the handle-based WebView calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbevel.mykingdomfortheprincess3.free.Main;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidPromoTest
{
	private Main main;
	private final List<Integer> prepared = new CopyOnWriteArrayList<Integer>();
	private final List<Integer> modal = new CopyOnWriteArrayList<Integer>();
	private final AndroidPromo promo = new AndroidPromo() {
		@Override
		public void CallbackPrepare(int ready) { prepared.add(ready); }
		@Override
		public void CallbackModal(int clicked) { modal.add(clicked); }
	};

	@Before
	public void start() throws Exception
	{
		main = MarmaladeHost.startGame();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private int prepare() throws Exception
	{
		// Clearing first makes the probe wait for this call's answer rather than an earlier one's.
		// The helper returns the first value passed to CallbackPrepare: 1 for ready and 0 for
		// failure.
		prepared.clear();
		MarmaladeHost.onLoader(promo::AndroidPromoPrepare);
		return MarmaladeHost.idleUntil(() -> prepared.isEmpty() ? null : prepared.get(0));
	}

	@Test
	public void prepareDownloadsOnceThenKeepsTheLocalPromo() throws Exception
	{
		assertEquals(1, prepare());
		File page = new File(promo.GetPromoDirectory(), "index_full.html");
		assertTrue(Files.readString(page.toPath()).contains("cmd://close"));
		assertTrue(new File(promo.GetPromoDirectory(), "css/style.css").isFile());
		// The server's promo version is kept under Version in PromoPrefs. With it stored, a second
		// prepare answers 1 and leaves the edited local page untouched.
		assertEquals(StandInServer.PROMO_VERSION, main.getSharedPreferences("PromoPrefs", 0).getInt("Version", 0));

		Files.writeString(page.toPath(), "local copy", StandardCharsets.UTF_8);
		assertEquals(1, prepare());
		assertEquals("local copy", Files.readString(page.toPath()));
	}

	@Test
	public void prepareFailsWithoutStorageOrServer() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(0, prepare());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The server is restarted in finally so later tests, which share it, still find it
		// running.
		StandInServer.stop();
		try
		{
			assertEquals(0, prepare());
		}
		finally
		{
			StandInServer.start();
		}
	}

	@Test
	public void showIsModalAndBackClosesIt() throws Exception
	{
		// The first show answers 0 and a second one while the promo is up answers 2, so only one
		// promo shows at a time.
		assertEquals(0, (int) MarmaladeHost.onLoader(promo::AndroidPromoShow));
		WebView view = (WebView) MarmaladeHost.topView(main);
		assertEquals("file://" + promo.GetPromoDirectory() + "index_full.html?lang=en", shadowOf(view).getLastLoadedUrl());
		assertEquals(2, (int) MarmaladeHost.onLoader(promo::AndroidPromoShow));

		// Main consumes Back while the promo shows: the view is removed and CallbackModal gets 0
		// once, after which show succeeds again.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(view.getParent());
		assertEquals(List.of(0), modal);
		assertEquals(0, (int) MarmaladeHost.onLoader(promo::AndroidPromoShow));
	}

	@Test
	public void pageLinksCloseStayOrGoToTheBrowser() throws Exception
	{
		MarmaladeHost.onLoader(promo::AndroidPromoShow);
		WebView view = (WebView) MarmaladeHost.topView(main);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Another local page loads inside the view (false). A web link returns true and opens the
		// browser with an ACTION_VIEW intent, leaving the promo up and raising no modal callback.
		assertFalse(client.shouldOverrideUrlLoading(view, "file://" + promo.GetPromoDirectory() + "other.html"));
		assertTrue(client.shouldOverrideUrlLoading(view, "http://www.garbevel.example/games"));
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.garbevel.example/games", browser.getDataString());
		assertTrue(modal.isEmpty());

		assertTrue(client.shouldOverrideUrlLoading(view, "cmd://close"));
		assertNull(view.getParent());
		assertEquals(List.of(0), modal);
	}

	@Test
	public void subscribeSpinnerGoesWhenThePageFinishes() throws Exception
	{
		assertEquals(0, (int) MarmaladeHost.onLoader(promo::AndroidPromoSubscribe));
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		WebView view = (WebView) MarmaladeHost.topView(main);
		assertEquals("http://promo.example/gamelist/subscribe/mailform/?lang=en", shadowOf(view).getLastLoadedUrl());

		// The spinner outlives onPageFinished and goes only after the main looper advances 200 ms,
		// so its dismissal is posted with a delay of at most that.
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		assertTrue(spinner.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(spinner.isShowing());
	}

	@Test
	public void rateOpensTheMarketReviewCancelled() throws Exception
	{
		// Rate answers 1 once its prompt is up; the positive button opens the market details page
		// for this package and sends 1 to CallbackModal.
		assertEquals(1, (int) MarmaladeHost.onLoader(promo::AndroidPromoRate));
		AlertDialog dialog = MarmaladeHost.shownAlert();
		assertEquals("Rate the game", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MarmaladeHost.idleUntil(() -> !modal.isEmpty());
		assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

		assertEquals(1, (int) MarmaladeHost.onLoader(promo::AndroidPromoReview));
		dialog = MarmaladeHost.shownAlert();
		assertEquals("Review the game", shadowOf(dialog).getTitle().toString());
		// Cancelling the review sends 0 and starts no activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		MarmaladeHost.idleUntil(() -> modal.size() == 2);
		assertEquals(List.of(1, 0), modal);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void onlineFollowsTheActiveNetwork()
	{
		assertTrue(promo.AndroidPromoIsOnline());
		// Clearing the active network info is enough to make the check answer false.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(promo.AndroidPromoIsOnline());
	}

	@Test
	public void handleCallsDriveTheirWebView() throws Exception
	{
		// The handle from AndroidPromoCreate is taken by navigate, show, hide and destroy; each
		// answers 0 on success, and none of them calls CallbackModal.
		int handle = MarmaladeHost.onLoader(promo::AndroidPromoCreate);
		assertEquals(0, (int) MarmaladeHost.onLoader(() -> promo.AndroidPromoNavigate(handle, "http://promo.example/news")));
		assertEquals(0, (int) MarmaladeHost.onLoader(() -> promo.AndroidPromoShow(handle)));
		WebView view = (WebView) MarmaladeHost.topView(main);
		assertEquals("http://promo.example/news", shadowOf(view).getLastLoadedUrl());
		assertEquals(0, (int) MarmaladeHost.onLoader(() -> promo.AndroidPromoHide(handle)));
		assertNull(view.getParent());
		assertEquals(0, (int) MarmaladeHost.onLoader(() -> promo.AndroidPromoDestroy(handle)));
		assertTrue(modal.isEmpty());

		// After destroy, the handle is as unknown as one never issued, such as 99, and every call
		// answers 1.
		for (int unknown : new int[] {handle, 99})
		{
			assertEquals(1, (int) MarmaladeHost.onLoader(() -> promo.AndroidPromoNavigate(unknown, "http://promo.example/news")));
			assertEquals(1, (int) MarmaladeHost.onLoader(() -> promo.AndroidPromoShow(unknown)));
			assertEquals(1, (int) MarmaladeHost.onLoader(() -> promo.AndroidPromoHide(unknown)));
			assertEquals(1, (int) MarmaladeHost.onLoader(() -> promo.AndroidPromoDestroy(unknown)));
		}
	}
}
