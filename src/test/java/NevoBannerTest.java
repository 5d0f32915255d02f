/*
 * Robolectric tests for NevoBanner's bordered ads, created through MarmaladeHost on a loader
 * thread with fixed geometry and then driven by handle. A banner is a RelativeLayout added to
 * Main's content, holding the ad WebView and a border image. Show, hide and release answer 0 for a
 * live handle and 1 otherwise, and readiness follows the ad page finishing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garbevel.mykingdomfortheprincess3.free.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NevoBannerTest
{
	private Main main;
	private final NevoBanner banners = new NevoBanner();

	@Before
	public void start() throws Exception
	{
		main = MarmaladeHost.startGame();
	}

	private int create(String border, String key) throws Exception
	{
		int handle = MarmaladeHost.onLoader(() -> banners.NevoBannerBorderAdCreate(0, 0, 320, 60, 10, 5, 300, 50, border, key));
		// One more idle, with a probe that is always true, runs the view work posted to the main
		// looper before the caller inspects views.
		MarmaladeHost.idleUntil(() -> true);
		return handle;
	}

	@Test
	public void borderedBannerLoadsTheAdThenShowsHidesAndReleases() throws Exception
	{
		int handle = create("banner_border", "x-12-7");
		assertTrue(handle > 0);
		RelativeLayout layout = (RelativeLayout) MarmaladeHost.topView(main);
		assertEquals(View.INVISIBLE, layout.getVisibility());
		assertTrue(layout.getChildAt(1) instanceof ImageView);
		WebView ad = (WebView) layout.getChildAt(0);
		// The ad sits at the fifth argument's offset, 10, inside the layout.
		assertEquals(10, ((RelativeLayout.LayoutParams) ad.getLayoutParams()).leftMargin);

		String url = MarmaladeHost.idleUntil(() -> shadowOf(ad).getLastLoadedUrl());
		// The expected URL carries the key's two numbers as site and channel ids, plus the ad's
		// 300 by 50 size.
		assertEquals("http://evnolor.com/show?id_site=12&id_channel=7&id_user=1&lang=en&width=300&height=50", url);
		assertFalse(banners.NevoBannerIsReady(handle));
		shadowOf(ad).getWebViewClient().onPageFinished(ad, url);
		assertTrue(banners.NevoBannerIsReady(handle));
		assertTrue(banners.NevoBannerIsGood(handle));

		assertEquals(0, banners.NevoBannerShow(handle));
		// Show and hide return at once and change visibility on the main looper, so each change is
		// awaited.
		MarmaladeHost.idleUntil(() -> layout.getVisibility() == View.VISIBLE);
		assertEquals(0, banners.NevoBannerHide(handle));
		MarmaladeHost.idleUntil(() -> layout.getVisibility() == View.INVISIBLE);
		assertEquals(0, banners.NevoBannerRelease(handle));
		MarmaladeHost.idleUntil(() -> layout.getParent() == null);
		// A released handle answers 1 to every call and is no longer good.
		assertEquals(1, banners.NevoBannerShow(handle));
		assertEquals(1, banners.NevoBannerHide(handle));
		assertEquals(1, banners.NevoBannerRelease(handle));
		assertFalse(banners.NevoBannerIsGood(handle));
	}

	@Test
	public void badKeyOrUnreachableAdHostGiveABannerThatIsNotGood() throws Exception
	{
		// A key with one number too few yields a handle that is neither good nor ready.
		int handle = create("banner_border", "x-12");
		assertFalse(banners.NevoBannerIsGood(handle));
		assertFalse(banners.NevoBannerIsReady(handle));

		StandInServer.stop();
		try
		{
			int unreachable = create("banner_border", "x-12-7");
			MarmaladeHost.idleUntil(() -> !banners.NevoBannerIsGood(unreachable));
			// With the ad host down, the banner turns not good and its WebView never loads a URL.
			assertNull(shadowOf((WebView) ((RelativeLayout) MarmaladeHost.topView(main)).getChildAt(0)).getLastLoadedUrl());
		}
		finally
		{
			StandInServer.start();
		}
	}

	@Test
	public void unknownOrMissingBorderStoresNoBanner() throws Exception
	{
		// An unknown border name still returns a positive handle, but show answers 1 because
		// nothing is kept under it; a null border returns 0.
		int handle = create("no_such_border", "x-12-7");
		assertTrue(handle > 0);
		assertEquals(1, banners.NevoBannerShow(handle));
		assertEquals(0, create(null, "x-12-7"));
	}
}
