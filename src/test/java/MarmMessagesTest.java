/*
 * Robolectric tests for the MarmMessages dialogs, whose last argument picks the mode. With 1, the
 * call blocks the loader thread and returns the choice. With 0, it returns at once and reports the
 * pressed button later through the overridden Callback, which records each code in a list. The
 * toast call is checked too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarmMessagesTest
{
	private final List<Integer> callbacks = new ArrayList<Integer>();
	private final MarmMessages messages = new MarmMessages() {
		@Override
		public void Callback(int returnCode) { callbacks.add(returnCode); }
	};

	@Before
	public void start() throws Exception
	{
		MarmaladeHost.startGame();
	}

	/** Runs the dialog call on a loader thread, presses button once it shows, and returns the call's result. */
	private <T> T answer(Callable<T> call, int button) throws Exception
	{
		// The dialog call is started without waiting, since a modal call does not return until a
		// button is pressed.
		FutureTask<T> result = MarmaladeHost.startOnLoader(call);
		MarmaladeHost.shownAlert().getButton(button).performClick();
		MarmaladeHost.idleUntil(result::isDone);
		return result.get();
	}

	@Test
	public void modalYesNoReturnsTheChoice() throws Exception
	{
		// Positive on a modal yes/no returns true and leaves Callback unused.
		assertTrue(answer(() -> messages.MarmDialogYesNo("Save", "Save now?", "Yes", "No", 1), AlertDialog.BUTTON_POSITIVE));
		assertTrue(callbacks.isEmpty());
	}

	@Test
	public void nonModalYesNoAnswersThroughCallback() throws Exception
	{
		// The non-modal call returns false before any button is pressed, and the No press arrives
		// later as MSG_NO.
		assertFalse(MarmaladeHost.onLoader(() -> messages.MarmDialogYesNo("", "Save now?", "Yes", "No", 0)));
		MarmaladeHost.shownAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		MarmaladeHost.idleUntil(() -> !callbacks.isEmpty());
		assertEquals(List.of(MarmMessages.MSG_NO), callbacks);
	}

	@Test
	public void cancelOnYesNoCancelAndOkCancel() throws Exception
	{
		// On the three-button dialog the neutral button is Cancel and yields MSG_CANCEL; on
		// OK/Cancel the negative button returns false.
		assertEquals(MarmMessages.MSG_CANCEL, (int) answer(() -> messages.MarmDialogYesNoCancel("", "Quit?", "Yes", "No", "Cancel", 1), AlertDialog.BUTTON_NEUTRAL));
		assertFalse(answer(() -> messages.MarmDialogOkCancel("", "Buy?", "OK", "Cancel", 1), AlertDialog.BUTTON_NEGATIVE));
		assertTrue(callbacks.isEmpty());
	}

	@Test
	public void okDialogModalWaitsNonModalCallsBack() throws Exception
	{
		answer(() -> { messages.MarmDialogOk("", "Level done", "OK", 1); return null; }, AlertDialog.BUTTON_POSITIVE);
		assertTrue(callbacks.isEmpty());
		// MarmDialogOk returns nothing, so only the non-modal form's Callback with MSG_OK shows
		// that the button answered.
		MarmaladeHost.onLoader(() -> { messages.MarmDialogOk("", "Level done", "OK", 0); return null; });
		MarmaladeHost.shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MarmaladeHost.idleUntil(() -> !callbacks.isEmpty());
		assertEquals(List.of(MarmMessages.MSG_OK), callbacks);
	}

	@Test
	public void toastShowsTheText() throws Exception
	{
		MarmaladeHost.onLoader(() -> { messages.MarmMessage("Castle built"); return null; });
		// The toast appears only after the main looper runs, so the test idles until its text is
		// there.
		MarmaladeHost.idleUntil(() -> ShadowToast.getTextOfLatestToast());
		assertEquals("Castle built", ShadowToast.getTextOfLatestToast());
	}
}
