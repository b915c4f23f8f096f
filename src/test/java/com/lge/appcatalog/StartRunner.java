package com.lge.appcatalog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.appcatalog.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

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
    String name = app.getString(R.string.app_name);
    terms.publish(name, app.getPackageName(), "terms", "These are the terms of use of the catalog.", "1");
    terms.publish(name, app.getPackageName(), "privacy", "This is the privacy policy of the catalog.", "1");
    try {
      Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      Activity activity = null;
      while (intent != null && intent.getComponent() != null) {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("== " + type.getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        intent = shadowOf(app).getNextStartedActivity();
      }
      writeScreen(activity.getWindow().getDecorView());
    } finally {
      terms.stop();
    }
  }

  private static void printTexts(View view) {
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
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen written to target/screen.png");
  }
}
