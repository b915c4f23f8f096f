package com.lge.appcatalog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lge.appcatalog.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.CatalogServer;
import standin.TermsServer;

/**
 * Starts the app in its host, Robolectric, as a device would: the launcher activity first, then
 * each activity that the app starts, running the main looper until it settles. Prints the texts on
 * each screen and writes the last one to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    TermsServer terms = new TermsServer().start();
    CatalogServer catalog = new CatalogServer().start();
    String name = app.getString(R.string.app_name);
    // Version 1 of both texts, so the consent screen can load them.
    terms.publish(name, app.getPackageName(), "terms", "These are the terms of use of the catalog.", "1");
    terms.publish(name, app.getPackageName(), "privacy", "This is the privacy policy of the catalog.", "1");
    // As the system does, the connectivity state is a sticky broadcast.
    app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    try {
      Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      ActivityController<? extends Activity> shown = null;
      ActivityController<? extends Activity> caller = null;
      Intent shownIntent = null;
      // Follows each activity the last one started until none is left, pausing and stopping the
      // covered one as the system would.
      while (intent != null) {
        if (shown != null) shown.pause().stop();
        // The previous screen is kept as the one to receive a result.
        caller = shown;
        shown = launch(intent);
        shownIntent = intent;
        intent = shadowOf(app).getNextStartedActivity();
      }
      CheckBox age = shown.get().findViewById(R.id.age_agreement);
      // Only the consent screen has the age box; with no caller there is nobody to return its
      // result to.
      if (age != null && caller != null) {
        System.out.println("-- the user ticks the age box and accepts");
        age.setChecked(true);
        shown.get().findViewById(R.id.bt_agree).performClick();
        shown.pause().stop().destroy();
        // The intent that started the consent screen serves as the request, as onActivityResult
        // needs it.
        shadowOf(caller.get()).receiveResult(shownIntent, shadowOf(shown.get()).getResultCode(), shadowOf(shown.get()).getResultIntent());
        caller.restart().resume();
        settle(caller.get());
        shown = caller;
      }
      Toolbar toolbar = shown.get().findViewById(R.id.toolbar);
      // Clicks every image button in the toolbar, which includes the navigation button.
      for (int i = 0; toolbar != null && i < toolbar.getChildCount(); i++) {
        if (toolbar.getChildAt(i) instanceof ImageButton) {
          System.out.println("-- the user opens the drawer");
          toolbar.getChildAt(i).performClick();
          settle(shown.get());
        }
      }
      // The screen must have been laid out: a zero width or height makes createBitmap throw.
      writeScreen(shown.get().getWindow().getDecorView());
    } finally {
      terms.stop();
      catalog.stop();
    }
  }

  private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
    settle(controller.get());
    return controller;
  }

  /**
   * Runs the main looper for a few seconds, drawing frames as a display would, giving the app's
   * network calls time to answer.
   */
  private static void settle(Activity activity) throws InterruptedException {
    View screen = activity.getWindow().getDecorView();
    // 30 rounds of 100 ms looper time plus 100 ms real sleep: 3 s of each, the sleep letting
    // threads off the looper run.
    for (int i = 0; i < 30; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      // Before layout the width is 0, and a zero-sized bitmap would throw.
      if (screen.getWidth() > 0) {
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
      }
      Thread.sleep(100);
    }
    System.out.println("== " + activity.getClass().getSimpleName());
    printTexts(activity.getWindow().getDecorView());
  }

  private static void printTexts(View view) {
    // Hidden views are skipped with all their children.
    if (!view.isShown()) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println((view.isEnabled() ? "  " : "  (disabled) ") + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
  }

  private static void writeScreen(View view) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    // Relative to the working directory; target must already exist.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen written to target/screen.png");
  }
}
