import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbevel.mykingdomfortheprincess3.free.Main;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class gamecircleTest
{
	private Main main;
	private final gamecircle circle = new gamecircle();

	@Before
	public void start() throws Exception
	{
		main = MarmaladeHost.startGame();
	}

	@Test
	public void achievementProgressInTenthsClampedAndLeaderboards() throws Exception
	{
		// Initialize is expected to return 0 here.
		assertEquals(0, (int) MarmaladeHost.onLoader(() -> circle.GameCircleInitialize(0x1 | 0x2)));
		// Progress arrives in tenths of a percent and is clamped, as the logged floats show: 455
		// becomes 45.5, 1200 becomes 100.0 and -5 becomes 0.0.
		circle.GameCircleUpdateAchievement("ach_castle", 455);
		circle.GameCircleUpdateAchievement("ach_castle", 1200);
		circle.GameCircleUpdateAchievement("ach_castle", -5);
		circle.GameCircleShowAchievements();
		assertEquals("updateProgress ach_castle 45.5\nupdateProgress ach_castle 100.0\nupdateProgress ach_castle 0.0\nshowAchievementsOverlay\n",
				MarmaladeHost.logOf("AchievementsClient"));
		circle.GameCircleSetHighScore("board_gold", 1500);
		circle.GameCircleShowLeaderboard("board_gold");
		assertEquals("submitScore board_gold 1500\nshowLeaderboardOverlay board_gold\n", MarmaladeHost.logOf("LeaderboardsClient"));
	}

	@Test
	public void withoutInitializeNothingReachesTheService()
	{
		circle.GameCircleUpdateAchievement("ach_castle", 455);
		circle.GameCircleShowAchievements();
		circle.GameCircleSetHighScore("board_gold", 1500);
		circle.GameCircleShowLeaderboard("board_gold");
		// Each of the four calls is expected to log one "GameCircle not inited" line under the
		// GameCircle tag instead of calling a client.
		assertEquals("GameCircle not inited\n".repeat(4), MarmaladeHost.logOf("GameCircle"));
		assertEquals("", MarmaladeHost.logOf("AchievementsClient") + MarmaladeHost.logOf("LeaderboardsClient"));
	}

	@Test
	public void whispersyncUploadsFilteredFilesWithItsStrategy() throws Exception
	{
		for (String name : new String[] {"save.txt", "profiles.dat", "cache.bin"})
			assertTrue(new File(main.getFilesDir(), name).createNewFile());
		MarmaladeHost.onLoader(() -> circle.GameCircleInitialize(0x4));
		// With this argument the test expects save.txt and profiles.dat to pass the filter and
		// cache.bin to fail it.
		circle.GameCircleSetSyncFilter("ignored");
		// A true argument gives a request carrying AUTO_RESOLVE_TO_CLOUD.
		circle.GameCircleStartSync(true);
		String log = MarmaladeHost.logOf("WhisperSyncClient");
		assertTrue(log.startsWith("synchronize, conflict strategy AUTO_RESOLVE_TO_CLOUD\n"));
		assertTrue(log.contains("upload save.txt\n") && log.contains("upload profiles.dat\n"));
		assertFalse(log.contains("cache.bin"));

		circle.GameCircleStartSync(false);
		// The text given here becomes the progress request's description and shows in its
		// synchronizeProgress line.
		circle.GameCircleProgressSync("Level 3");
		log = MarmaladeHost.logOf("WhisperSyncClient");
		assertTrue(log.contains("synchronize, conflict strategy null\n"));
		assertTrue(log.contains("synchronizeProgress Level 3\n"));
	}
}
