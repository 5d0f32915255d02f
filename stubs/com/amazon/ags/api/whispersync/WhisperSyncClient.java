/*
 * Stand-in for Amazon GameCircle's Whispersync client: a sync logs the files of the app's files
 * folder that the filter accepts and reports an upload success to the request's callback.
 */
package com.amazon.ags.api.whispersync;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class WhisperSyncClient
{
	private static final String TAG = "WhisperSyncClient";
	private final Context context;
	private FilenameFilter filter;

	public WhisperSyncClient(Context context)
	{
		this.context = context;
	}

	public void setFilter(FilenameFilter filter)
	{
		this.filter = filter;
	}

	public void synchronize(SynchronizeMultiFileRequest request)
	{
		Log.i(TAG, "synchronize, conflict strategy " + request.strategy);
		upload(request.callback);
	}

	public void synchronizeProgress(SynchronizeMultiFileProgressRequest request)
	{
		Log.i(TAG, "synchronizeProgress " + request.description);
		upload(request.callback);
	}

	public void unpackNewMultiFileGameData() throws IOException
	{
		Log.i(TAG, "unpackNewMultiFileGameData");
	}

	private void upload(SynchronizeMultiFileCallback callback)
	{
		String[] names = context.getFilesDir().list(filter);
		for (String name : names == null ? new String[0] : names)
			Log.i(TAG, "upload " + name);
		// Always success here with nothing sent, unlike the library's cloud upload.
		callback.onGameUploadSuccess();
	}
}
