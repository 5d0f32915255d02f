/*
 * Robolectric tests for AndroidMarmUtils, each run against a freshly started Main from
 * MarmaladeHost. Calls that show UI or block for an answer run on a loader thread while the test
 * thread idles the main looper; plain getters and setters are called directly. The tests cover the
 * launcher and loader activity wiring, string resources by name, the blocking dialog, the wake
 * lock, shared settings with their defaults, screen density and the version string.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.PowerManager;
import android.view.View;

import com.garbevel.mykingdomfortheprincess3.free.Main;
import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidMarmUtilsTest
{
	private Main main;
	private final AndroidMarmUtils utils = new AndroidMarmUtils();

	@Before
	public void start() throws Exception
	{
		main = MarmaladeHost.startGame();
	}

	@Test
	public void mainStartsAsTheLoaderActivity()
	{
		assertSame(main, LoaderAPI.getActivity());
		assertSame(main, LoaderActivity.m_Activity);
		assertEquals(Main.class.getName(), main.getPackageManager().getLaunchIntentForPackage(main.getPackageName()).getComponent().getClassName());
	}

	@Test
	public void stringResourceByName()
	{
		assertEquals("Rate the game", utils.GetStringResource("CFRateHeader"));
	}

	@Test
	public void dialogBoxBlocksUntilAButtonAnswers() throws Exception
	{
		// DialogBox blocks its loader thread until a button is pressed. It is therefore started
		// without waiting, and the future must still be pending once the alert shows.
		FutureTask<Integer> answer = MarmaladeHost.startOnLoader(() -> utils.DialogBox("Quit", "Quit the game?", "Yes", "No"));
		AlertDialog dialog = MarmaladeHost.shownAlert();
		assertFalse(answer.isDone());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		MarmaladeHost.idleUntil(answer::isDone);
		// The negative button answers 1 and the positive button 0.
		assertEquals(1, (int) answer.get());

		answer = MarmaladeHost.startOnLoader(() -> utils.DialogBox("", "Saved.", "OK", ""));
		dialog = MarmaladeHost.shownAlert();
		// An empty second label leaves the negative button hidden, so a one-button box can only
		// answer 0.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MarmaladeHost.idleUntil(answer::isDone);
		assertEquals(0, (int) answer.get());
	}

	@Test
	public void wakeLockHeldThenReleased() throws Exception
	{
		MarmaladeHost.onLoader(() -> { utils.MarmUtilsWakeLock(); return null; });
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		MarmaladeHost.onLoader(() -> { utils.MarmUtilsWakeUnlock(); return null; });
		assertFalse(lock.isHeld());
	}

	@Test
	public void sharedSettingsKeptWithDefaults()
	{
		// Keys never set read back as 0 and the empty string, not as null.
		assertEquals(0, utils.MarmUtilsGetSharedInt("level"));
		assertEquals("", utils.MarmUtilsGetSharedString("player"));
		utils.MarmUtilsSetSharedInt("level", 7);
		utils.MarmUtilsSetSharedString("player", "Arthur");
		assertEquals(7, utils.MarmUtilsGetSharedInt("level"));
		assertEquals("Arthur", utils.MarmUtilsGetSharedString("player"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void dpiOfTheScreen()
	{
		// The xhdpi qualifier gives 320 dots per inch on both axes.
		assertEquals(320, utils.MarmUtilGetXDPI());
		assertEquals(320, utils.MarmUtilGetYDPI());
	}

	@Test
	public void versionStringFromTheManifest()
	{
		assertEquals("1.0.0", utils.MarmUtilsGetVersionString());
	}
}
