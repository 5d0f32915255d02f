/*
 * Stand-in for the GetJar SDK (a billing service, not rebuilt here): creates the context that
 * ties an offer key and app context to the receiver of the SDK's responses.
 */
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarManager
{
	public static GetJarContext createContext(String key, Context context, ResultReceiver receiver)
	{
		return new GetJarContext(key, context, receiver);
	}
}
