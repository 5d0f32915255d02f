/*
 * Stand-in for the GetJar SDK's context: the offer key, app context and response receiver.
 */
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarContext
{
	final String key;
	final Context context;
	final ResultReceiver receiver;

	GetJarContext(String key, Context context, ResultReceiver receiver)
	{
		this.key = key;
		this.context = context;
		this.receiver = receiver;
	}
}
