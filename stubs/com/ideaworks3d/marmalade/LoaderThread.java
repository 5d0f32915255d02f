/*
 * Stand-in for the Marmalade engine's loader thread handle: runOnOSThread runs a task on the
 * UI (OS) thread and returns only after it has run, as the extensions expect.
 */
package com.ideaworks3d.marmalade;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class LoaderThread
{
	public void runOnOSThread(Runnable r)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			r.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		new Handler(Looper.getMainLooper()).post(() -> {
			try { r.run(); } finally { done.countDown(); }
		});
		try
		{
			done.await();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
