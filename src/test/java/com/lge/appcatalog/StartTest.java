package com.lge.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import org.robolectric.RuntimeEnvironment;

import br.ufc.great.termsandconditionslib.TermsAndConditions;

import com.lge.appcatalog.activity.MainActivity;
import com.lge.appcatalog.activity.SplashActivity;
import com.lge.appcatalog.activity.TermsAndConditionsActivity;
import com.lge.appcatalog.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.remoteconfig.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  private static Intent splashIntent() {
    return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
  }

  private static Intent startedAfterSplash(Intent intent) {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    // Advances the main looper 1500 ms, so a start the splash delays up to that long is caught.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    return shadowOf(splash).getNextStartedActivity();
  }

  @Test
  public void splashOpensMainActivityWithTheDynamicLinksCategory() {
    // The target URL rides, encoded, in the link parameter; its categoryId=7 should arrive as the
    // int extra 7.
    Intent link = splashIntent().setData(Uri.parse("https://links.example/?link="
        + Uri.encode("https://catalog.example/open?categoryId=7")));
    Intent next = startedAfterSplash(link);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(7, next.getIntExtra(MainActivity.EXTRA_CATEGORY_ID, -1));

    Intent plain = startedAfterSplash(splashIntent().setAction(Intent.ACTION_MAIN));
    assertEquals(Intent.ACTION_MAIN, plain.getAction());
    assertFalse(plain.hasExtra(MainActivity.EXTRA_CATEGORY_ID));
  }

  @Test
  public void aPushWithAUrlOpensTheUrlInsteadOfTheCatalog() {
    Intent push = splashIntent().putExtra("google.message_id", "1").putExtra("url", "example.org/news");
    // Only create(): the redirect must happen in onCreate, which is also where the splash is
    // expected to finish.
    ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, push).create();
    Intent next = shadowOf(splash.get()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, next.getAction());
    assertEquals("http://example.org/news", next.getDataString());
    assertTrue(splash.get().isFinishing());
  }

  private static TermsAndConditionsActivity consentScreenOf(MainActivity main) {
    // MainActivity must ask for consent with a start for result, or this is null.
    Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(TermsAndConditionsActivity.class.getName(), asked.getComponent().getClassName());
    return Robolectric.buildActivity(TermsAndConditionsActivity.class, asked).setup().get();
  }

  @Test
  public void acceptingAllowsTheNetworkAndIsNotAskedAgain() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    TermsAndConditionsActivity consent = consentScreenOf(main);
    Button accept = consent.findViewById(R.id.bt_agree);
    // Accept stays disabled until the age box is ticked.
    assertFalse(accept.isEnabled());
    ((CheckBox) consent.findViewById(R.id.age_agreement)).setChecked(true);
    assertTrue(accept.isEnabled());
    accept.performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
    assertTrue(AppPrefs.isNetworkUsageAllowed());
    assertTrue(TermsAndConditions.isAccepted());
    MainActivity returning = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Null: once accepted, a new MainActivity no longer asks for consent.
    assertNull(shadowOf(returning).getNextStartedActivityForResult());
  }

  @Test
  public void decliningLeavesTheNetworkOffAndAsksAgain() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    TermsAndConditionsActivity consent = consentScreenOf(main);
    consent.findViewById(R.id.bt_disagree).performClick();

    assertEquals(Activity.RESULT_CANCELED, shadowOf(consent).getResultCode());
    assertFalse(AppPrefs.isNetworkUsageAllowed());
    assertFalse(TermsAndConditions.isAccepted());
    // Asserts the consent screen is asked for once more.
    consentScreenOf(Robolectric.buildActivity(MainActivity.class).setup().get());
  }
}
