package app.log;

import android.util.Log;

public class AcrLogTree extends l.a.a.b {
  String tagPrefix = "[ACR]";

  @Override protected void i(int priority, String tag, String message, Throwable t) {
    // VERBOSE messages are dropped; every other priority goes straight to the platform log.
    if (priority == Log.VERBOSE) {
      return;
    }
    Log.println(priority, tag, message);
  }

  @Override protected String k(StackTraceElement element) {
    // The tag becomes the prefix plus the inherited tag in brackets.
    return tagPrefix + "[" + super.k(element) + "]";
  }
}
