/*
 * Stand-in for the GREE platform's authorizer: authorize signs the user in at once on an
 * initialized platform and reports it to the listener; it reports an error otherwise.
 */
package net.talveren.asdk.api.auth;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

import net.talveren.asdk.api.GreePlatform;

public class Authorizer
{
	public interface AuthorizeListener
	{
		void onAuthorized();
		void onCancel();
		void onError();
	}

	public static boolean isAuthorized()
	{
		return GreePlatform.getLocalUserId() != null;
	}

	public static void authorize(Activity activity, AuthorizeListener listener)
	{
		if (!GreePlatform.isInitialized())
		{
			Log.i("Authorizer", "platform not initialized");
			listener.onError();
			return;
		}
		GreePlatform.setLocalUserId(UUID.randomUUID().toString());
		Log.i("Authorizer", "signed in as " + GreePlatform.getLocalUserId());
		listener.onAuthorized();
	}
}
