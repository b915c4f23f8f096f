/*
 * Timber tree that writes every message except VERBOSE straight to android.util.Log under a
 * bracketed tag.
 */
package app.log;

import android.util.Log;

import timber.log.Timber;

public class AcrLogTree extends Timber.DebugTree {
  String tagPrefix = "[ACR]";

  @Override protected void log(int priority, String tag, String message, Throwable t) {
    if (priority == Log.VERBOSE) {
      return;
    }
    Log.println(priority, tag, message);
  }

  @Override protected String createStackElementTag(StackTraceElement element) {
    // Wraps the default class-derived tag, so a call from MainActivity gets the tag
    // "[ACR][MainActivity]".
    return tagPrefix + "[" + super.createStackElementTag(element) + "]";
  }
}
