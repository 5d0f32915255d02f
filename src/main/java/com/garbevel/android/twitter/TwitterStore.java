/*
 * Persists the Twitter access token and secret under two keys of a private preferences file, so a
 * login outlives the process. Both getters give null until save has run.
 */
package com.garbevel.android.twitter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Twitter access token and secret in the app's preferences.
 */
public class TwitterStore
{
	private static final String PREFS = "TwitterPrefs";
	private static final String TOKEN = "oauth_token";
	private static final String SECRET = "oauth_token_secret";
	private final SharedPreferences prefs;

	public TwitterStore(Context context)
	{
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public String getToken()
	{
		return prefs.getString(TOKEN, null);
	}

	public String getTokenSecret()
	{
		return prefs.getString(SECRET, null);
	}

	public void save(String token, String secret)
	{
		// commit writes synchronously, so the pair is stored before TwDialog reports completion.
		prefs.edit().putString(TOKEN, token).putString(SECRET, secret).commit();
	}
}
