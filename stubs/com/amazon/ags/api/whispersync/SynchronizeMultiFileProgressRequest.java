/*
 * Stand-in for Amazon GameCircle's Whispersync progress request: its callback and description.
 */
package com.amazon.ags.api.whispersync;

public class SynchronizeMultiFileProgressRequest
{
	final SynchronizeMultiFileCallback callback;
	String description;

	public SynchronizeMultiFileProgressRequest(SynchronizeMultiFileCallback callback)
	{
		this.callback = callback;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}
