package net.talveren.asdk.core;

import android.util.Log;

/**
 * The SDK's logging front: info, error and stack traces, all to android.util.Log.
 */
public class GLog {

  public static void i(String tag, String message) {
    Log.i(tag, message);
  }

  public static void e(String tag, String message) {
    Log.e(tag, message);
  }

  /**
   * The whole trace is logged as one error-level entry under tag.
   */
  public static void printStackTrace(String tag, Exception e) {
    Log.e(tag, Log.getStackTraceString(e));
  }
}
