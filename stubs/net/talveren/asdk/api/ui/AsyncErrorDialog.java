/*
 * Stand-in for the GREE platform's pending-error dialog: the stand-in platform leaves no error
 * pending, so there is never one to show.
 */
package net.talveren.asdk.api.ui;

import android.content.Context;
import android.util.Log;

public class AsyncErrorDialog
{
	public AsyncErrorDialog(Context context)
	{
	}

	public static boolean shouldShowErrorDialog(Context context)
	{
		return false;
	}

	public void show()
	{
		Log.i("AsyncErrorDialog", "show");
	}
}
