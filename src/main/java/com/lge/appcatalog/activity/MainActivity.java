package com.lge.appcatalog.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.ufc.great.termsandconditionslib.TermsAndConditions;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lge.appcatalog.application.MainApplication;
import com.lge.appcatalog.bean.webservice.response.content.DrawerItem;
import com.lge.appcatalog.v2.R;

import app.drawer.NavigationDrawer;
import app.model.DrawerItemType;
import app.remoteconfig.AppPrefs;
import app.support.HandsManager;
import app.ui.fragment.HomeFragment;

/**
 * Hosts the catalog's screens beside the drawer, and asks for consent until it is given.
 */
public class MainActivity extends AppCompatActivity {

  public static final String EXTRA_CATEGORY_ID = "com.lge.appcatalog.APPS_CATEGORY_ID";
  static final String TERMS_RESULT = "br.ufc.great.termsandconditionslib.TERMS_RESULT";
  static final int REQUEST_TERMS = 1;

  /**
   * The category that the app was started with, or -1 once it is shown.
   */
  private int categoryId;
  private NavigationDrawer drawer;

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
    drawer = new NavigationDrawer(this, toolbar);
    ListView drawerList = findViewById(R.id.left_drawer);
    drawerList.getViewTreeObserver().addOnGlobalLayoutListener(() -> openStartCategory(drawerList));
    LocalBroadcastManager.getInstance(this).registerReceiver(termsReceiver, new IntentFilter(TERMS_RESULT));
    // The screen now shows the current language's content, so the catalog may take clicks.
    MainApplication.setLanguageChanged(true);
    MainApplication.setInitialized(true);
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new HomeFragment()).commit();
    }
    if (!TermsAndConditions.isAccepted()) {
      startActivityForResult(new Intent(this, TermsAndConditionsActivity.class), REQUEST_TERMS);
    } else {
      startMdm();
    }
  }

  /**
   * Once the drawer lists the category that the app was started with, shows it as the drawer
   * would.
   */
  private void openStartCategory(ListView drawerList) {
    if (categoryId < 0 || drawerList.getAdapter() == null) return;
    for (int position = 0; position < drawerList.getAdapter().getCount(); position++) {
      DrawerItem item = (DrawerItem) drawerList.getAdapter().getItem(position);
      if (DrawerItemType.CATEGORY.getType().equals(item.getType()) && item.getId() == categoryId) {
        categoryId = -1;
        drawerList.performItemClick(null, position, drawerList.getAdapter().getItemId(position));
        return;
      }
    }
  }

  /**
   * The MDM runs behind the user's consent, as far as the hands flag allows.
   */
  private void startMdm() {
    HandsManager.setHandsEnabled(AppPrefs.isHandsEnabled());
  }

  @Override
  protected void onResume() {
    super.onResume();
    drawer.register();
  }

  @Override
  protected void onPause() {
    drawer.unregister();
    super.onPause();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_TERMS && resultCode == RESULT_OK) {
      onTermsAccepted();
    }
  }

  private void onTermsAccepted() {
    if (TermsAndConditions.isAccepted()) return;
    TermsAndConditions.setAccepted(true);
    FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
    startMdm();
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
