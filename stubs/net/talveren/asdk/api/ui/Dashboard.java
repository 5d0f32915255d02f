/*
 * Stand-in for the GREE platform's dashboard screens: a launch is logged.
 */
package net.talveren.asdk.api.ui;

import android.app.Activity;
import android.util.Log;

import java.util.TreeMap;

public class Dashboard
{
	public static void launch(Activity activity)
	{
		Log.i("GreeDashboard", "launch default");
	}

	public static void launch(Activity activity, int type, TreeMap<String, Object> options)
	{
		Log.i("GreeDashboard", "launch type " + type + " " + options);
	}
}
