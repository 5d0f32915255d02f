/*
 * Stand-in for the Marmalade engine's static loader API used by the extensions: the current
 * activity, yielding the calling loader thread, the stack as text, and the key-listener stack.
 */
package com.ideaworks3d.marmalade;

import android.util.Log;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Deque;

public class LoaderAPI
{
	private static final Deque<View.OnKeyListener> s_KeyListeners = new ArrayDeque<View.OnKeyListener>();

	public static LoaderActivity getActivity()
	{
		return LoaderActivity.m_Activity;
	}

	public static void s3eDeviceYield(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public static String getStackTrace()
	{
		return Log.getStackTraceString(new Throwable("stack"));
	}

	public static synchronized void pushKeyListener(View.OnKeyListener listener)
	{
		s_KeyListeners.push(listener);
	}

	public static synchronized void popKeyListener()
	{
		s_KeyListeners.poll();
	}

	static synchronized View.OnKeyListener topKeyListener()
	{
		return s_KeyListeners.peek();
	}
}
