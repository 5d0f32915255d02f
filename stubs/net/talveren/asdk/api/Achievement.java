/*
 * Stand-in for the GREE platform's achievements: the service's list is a few achievements held
 * here; loading pages through it, and unlocking needs a signed-in user.
 */
package net.talveren.asdk.api;

import android.util.Log;

import java.util.Arrays;

import net.talveren.asdk.api.auth.Authorizer;

import org.apache.http.HeaderIterator;

public class Achievement
{
	public interface AchievementListUpdateListener
	{
		void onSuccess(int startIndex, int count, Achievement[] achievements);
		void onFailure(int responseCode, HeaderIterator headers, String response);
	}

	public interface AchievementChangeListener
	{
		void onSuccess();
		void onFailure(int responseCode, HeaderIterator headers, String response);
	}

	private static final Achievement[] s_Service = {
		new Achievement("ach_first_castle"), new Achievement("ach_princess_saved"), new Achievement("ach_all_stars")
	};

	private final String id;

	private Achievement(String id)
	{
		this.id = id;
	}

	/** startIndex is 1-based, as the service counts. */
	public static void loadAchievements(int startIndex, int count, AchievementListUpdateListener listener)
	{
		if (!GreePlatform.isInitialized())
		{
			listener.onFailure(401, null, "platform not initialized");
			return;
		}
		int from = Math.min(Math.max(startIndex - 1, 0), s_Service.length);
		int to = Math.min(from + Math.max(count, 0), s_Service.length);
		Log.i("GreeAchievement", "loaded " + (to - from) + " achievements");
		listener.onSuccess(startIndex, to - from, Arrays.copyOfRange(s_Service, from, to));
	}

	public String getId()
	{
		return id;
	}

	public void unlock(AchievementChangeListener listener)
	{
		if (!Authorizer.isAuthorized())
		{
			listener.onFailure(401, null, "not signed in");
			return;
		}
		Log.i("GreeAchievement", "unlocked " + id);
		listener.onSuccess();
	}
}
