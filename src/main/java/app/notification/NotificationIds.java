/*
 * Issues increasing notification ids from a counter shared across threads, starting at 1 in each
 * process.
 */
package app.notification;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationIds {

  private static final AtomicInteger idCounter = new AtomicInteger(0);

  public static int nextId() {
    return idCounter.incrementAndGet();
  }

}
