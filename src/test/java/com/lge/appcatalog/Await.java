package com.lge.appcatalog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper while the app's background work answers, until a condition holds. */
final class Await {
  private Await() {
  }

  /**
   * Robolectric ends each test's background loopers, Picasso's dispatcher among them, so a test
   * that loads images starts with a Picasso of its own.
   */
  static void freshPicasso() throws ReflectiveOperationException {
    // Clearing the private static field makes the next request for the shared Picasso build a new
    // instance, with a live dispatcher.
    Field singleton = Picasso.class.getDeclaredField("singleton");
    singleton.setAccessible(true);
    singleton.set(null, null);
  }

  static void until(BooleanSupplier condition) throws InterruptedException {
    // This makes at most 100 rounds of 50 ms of looper time plus a 50 ms real sleep, about 5 s,
    // before giving up. The condition is checked only after the looper has run, so even a
    // condition that is already true costs one round. An exception thrown by the condition ends
    // the wait at once.
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      if (condition.getAsBoolean()) return;
      // The real sleep gives background threads time to answer, since the looper cannot run them.
      Thread.sleep(50);
    }
    throw new AssertionError("timed out");
  }
}
