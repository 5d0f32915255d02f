/*
 * Stand-in for the Marmalade engine's loader activity (the engine is not part of this project).
 * It keeps the running activity in m_Activity, owns the loader thread handle, and hands key
 * presses first to the listener on top of LoaderAPI's key-listener stack.
 */
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class LoaderActivity extends Activity
{
	public static LoaderActivity m_Activity;
	private final LoaderThread m_LoaderThread = new LoaderThread();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_Activity = this;
	}

	public LoaderThread LoaderThread()
	{
		return m_LoaderThread;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		View.OnKeyListener listener = LoaderAPI.topKeyListener();
		if (listener != null && listener.onKey(getWindow().getDecorView(), keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
