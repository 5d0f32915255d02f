/*
 * Stand-in for Amazon GameCircle's Whispersync request: its callback and conflict strategy.
 */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.constants.whispersync.ConflictStrategy;

public class SynchronizeMultiFileRequest
{
	final SynchronizeMultiFileCallback callback;
	ConflictStrategy strategy;

	public SynchronizeMultiFileRequest(SynchronizeMultiFileCallback callback)
	{
		this.callback = callback;
	}

	public void setConflictStrategy(ConflictStrategy strategy)
	{
		this.strategy = strategy;
	}
}
