/*
 * Stand-in for the GREE platform API (a social sign-in service, not rebuilt here): keeps the
 * options the app initializes it with and the id of the signed-in user.
 */
package net.talveren.asdk.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class GreePlatform
{
	private static Map<String, Object> s_Options;
	private static String s_LocalUserId;

	public static void initializeWithUnencryptedConsumerKeyAndSecret(Context context, String consumerKey,
			String consumerSecret, String redirectUri, TreeMap<String, Object> options, boolean protection)
	{
		s_Options = new TreeMap<String, Object>(options);
		s_LocalUserId = null;
		Log.i("GreePlatform", "initialized for " + context.getPackageName() + " key " + consumerKey
				+ " redirect " + redirectUri + " options " + options + " protection " + protection);
	}

	public static boolean isInitialized()
	{
		return s_Options != null;
	}

	public static Object getOption(String name)
	{
		return s_Options == null ? null : s_Options.get(name);
	}

	public static String getLocalUserId()
	{
		return s_LocalUserId;
	}

	public static void setLocalUserId(String userId)
	{
		s_LocalUserId = userId;
	}
}
