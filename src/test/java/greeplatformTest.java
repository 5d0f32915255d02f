/*
 * Checks the greeplatform bridge: its initialization options and result, sign-in with its toast,
 * and how achievements, high scores and dashboards depend on being signed in. Before each test a
 * game starts and Gree is initialized with an expected result of 0. signIn authorizes and then
 * waits on the latest toast, which sign-in shows. Outcomes are read from the logs under the
 * GreeAchievement, GreeLeaderboard and GreeDashboard tags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ideaworks3d.marmalade.LoaderActivity;

import net.talveren.asdk.api.GreePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class greeplatformTest
{
	private final greeplatform gree = new greeplatform();

	@Before
	public void start() throws Exception
	{
		MarmaladeHost.startGame();
		assertEquals(0, (int) MarmaladeHost.onLoader(() -> gree.initializeGree("key", "secret", "greeapp://start", true)));
	}

	private void signIn() throws Exception
	{
		MarmaladeHost.onLoader(() -> { gree.authorizeGree(); return null; });
		MarmaladeHost.idleUntil(ShadowToast::getTextOfLatestToast);
	}

	@Test
	public void initializeRunsOnTheUiThreadWithTheCodesOptions()
	{
		assertEquals("production", GreePlatform.getOption("developmentMode"));
		assertEquals(true, GreePlatform.getOption("allowUserOptOutOfGREE"));
		// With no loader activity, the same call is expected to return 1 instead of the 0 seen in
		// start().
		LoaderActivity.m_Activity = null;
		assertEquals(1, gree.initializeGree("key", "secret", "greeapp://start", true));
	}

	@Test
	public void authorizeSignsInAndToasts() throws Exception
	{
		assertFalse(gree.isAuthorizedInGree());
		signIn();
		assertTrue(gree.isAuthorizedInGree());
		assertEquals("You are logged in to Gree.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unlockMatchesTheLoadedIdIgnoringCase() throws Exception
	{
		signIn();
		// An unlock before any load logs nothing, and so does an id that is not among the loaded
		// ones. A differently cased id matches, and the log line uses the loaded spelling.
		gree.unlockAchievement("ach_first_castle");
		// Asking for ten logs three loaded.
		gree.loadAchievements(10);
		gree.unlockAchievement("no_such_achievement");
		gree.unlockAchievement("ACH_Princess_Saved");
		assertEquals("loaded 3 achievements\nunlocked ach_princess_saved\n", MarmaladeHost.logOf("GreeAchievement"));
	}

	@Test
	public void laterLoadCountHasNoEffect() throws Exception
	{
		signIn();
		gree.loadAchievements(10);
		gree.loadAchievements(50);
		gree.unlockAchievement("no_such_achievement");
		// Lets pending work run so any extra toast would show; the latest toast is still the
		// sign-in one.
		MarmaladeHost.idleUntil(() -> true);
		assertEquals("You are logged in to Gree.", ShadowToast.getTextOfLatestToast());
		// A load with a count of 1 still leaves ach_all_stars unlockable.
		gree.loadAchievements(1);
		gree.unlockAchievement("ach_all_stars");
		assertTrue(MarmaladeHost.logOf("GreeAchievement").endsWith("unlocked ach_all_stars\n"));
	}

	@Test
	public void nothingWhileNotAuthorized() throws Exception
	{
		// Loading works while signed out, but unlock, score and dashboard calls log nothing.
		gree.loadAchievements(10);
		gree.unlockAchievement("ach_first_castle");
		gree.setHighScore("board_gold", 1500);
		MarmaladeHost.onLoader(() -> { gree.launchDashboard(0); return null; });
		assertEquals("loaded 3 achievements\n", MarmaladeHost.logOf("GreeAchievement"));
		assertEquals("", MarmaladeHost.logOf("GreeLeaderboard") + MarmaladeHost.logOf("GreeDashboard"));
	}

	@Test
	public void highScoreSentOnlyStrictlyWithinRange() throws Exception
	{
		signIn();
		// Only scores strictly between 0 and 10000000000 are sent: 1 and 9999999999 pass, while 0,
		// 10000000000 and -3 are dropped.
		for (long score : new long[] {0, 1, 9999999999L, 10000000000L, -3})
			gree.setHighScore("board_gold", score);
		assertEquals("score 1 on board_gold\nscore 9999999999 on board_gold\n", MarmaladeHost.logOf("GreeLeaderboard"));
	}

	@Test
	public void dashboardsByNumber() throws Exception
	{
		signIn();
		// The four numbers give three launches; two of them carry a map with a null app_id and the
		// local user's id.
		MarmaladeHost.onLoader(() -> { for (int number = 0; number < 4; number++) gree.launchDashboard(number); return null; });
		String options = "{app_id=null, user_id=" + GreePlatform.getLocalUserId() + "}";
		assertEquals("launch default\nlaunch type 4 " + options + "\nlaunch type 2 " + options + "\n", MarmaladeHost.logOf("GreeDashboard"));
	}
}
