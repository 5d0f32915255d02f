/*
 * Stand-in for Amazon GameCircle's Whispersync result callback.
 */
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.ErrorCode;

public interface SynchronizeMultiFileCallback
{
	void onAlreadySynchronized();
	void onConflictDeferral();
	void onGameUploadSuccess();
	void onSynchronizeFailure(ErrorCode code);
	void onNewGameData();
}
