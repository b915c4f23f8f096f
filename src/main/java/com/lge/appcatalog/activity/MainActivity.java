package com.lge.appcatalog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.ufc.great.termsandconditionslib.TermsAndConditions;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lge.appcatalog.application.MainApplication;
import com.lge.appcatalog.v2.R;

import app.ui.fragment.HomeFragment;

/**
 * Hosts the catalog's screens beside the drawer, and asks for consent until it is given.
 */
public class MainActivity extends AppCompatActivity {

  public static final String EXTRA_CATEGORY_ID = "com.lge.appcatalog.APPS_CATEGORY_ID";
  static final String TERMS_RESULT = "br.ufc.great.termsandconditionslib.TERMS_RESULT";
  static final int REQUEST_TERMS = 1;

  /**
   * The category that the app was started with, or -1.
   */
  private int categoryId;

  private final BroadcastReceiver termsReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getBooleanExtra("RESULT", false)) {
        onTermsAccepted();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    categoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, -1);
    LocalBroadcastManager.getInstance(this).registerReceiver(termsReceiver, new IntentFilter(TERMS_RESULT));
    // The screen now shows the current language's content, so the catalog may take clicks.
    MainApplication.setLanguageChanged(true);
    MainApplication.setInitialized(true);
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new HomeFragment()).commit();
    }
    if (!TermsAndConditions.isAccepted()) {
      startActivityForResult(new Intent(this, TermsAndConditionsActivity.class), REQUEST_TERMS);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_TERMS && resultCode == RESULT_OK) {
      onTermsAccepted();
    }
  }

  private void onTermsAccepted() {
    TermsAndConditions.setAccepted(true);
    FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
  }

  @Override
  protected void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(termsReceiver);
    super.onDestroy();
  }

  public void setScreenTitle(String title) {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(title);
    }
  }

  /**
   * Shows a screen in the content area, above the home screen, so that back returns to it.
   */
  public void showFragment(Fragment fragment, String tag) {
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_frame, fragment, tag)
        .addToBackStack(tag)
        .commit();
  }
}
