/*
 * Shows a consent screen for the terms of use and privacy policy, then reports the user's choice.
 * onCreate binds the views, fills in localized texts and wires the listeners, then fits the scroll
 * view to its content once layout is measured. Accepting turns on network use in the terms
 * library, broadcasts a true result within the app and finishes with RESULT_OK; declining
 * broadcasts false and finishes with RESULT_CANCELED, and the back key picks between these by the
 * library's accepted state. The alreadyAccepted flag, set while binding texts, hides the consent
 * controls and gives the screen a slide-out exit. A locale change seen in onConfigurationChanged
 * reruns text binding and layout fitting, using the language stored in MainApplication.
 */
package com.lge.appcatalog.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.ufc.great.termsandconditionslib.TermsAndConditions;

import com.lge.appcatalog.application.MainApplication;
import com.lge.appcatalog.v2.R;

import app.support.Language;
import app.util.TextLinks;

import kotlin.Pair;

import java.util.Locale;

public class TermsAndConditionsActivity extends AppCompatActivity {

  /**
   * Set true only when the library already reports acceptance while texts are bound; nothing here
   * resets it to false.
   */
  private boolean alreadyAccepted;
  private Button acceptButton;
  private Button declineButton;
  private TextView termsAndConditionsUse;
  private TextView disclaimerWelcome;
  private TextView termsLink;
  private TextView disclaimerHeader;
  private ScrollView scrollView;
  private CheckBox ageAgreement;
  private LinearLayout centralDisclaimer;
  private LinearLayout consentContainer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Applied before super.onCreate and setContentView so the inflated views pick up this theme.
    setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_terms_and_conditions_app_catalog);
    this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Must run before bindTexts and setupListeners, which both use the view fields it fills;
    // adjustDisclaimerLayout comes last so the texts are in place before measuring.
    bindViews();
    bindTexts();
    setupListeners();
    adjustDisclaimerLayout();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (alreadyAccepted) {
      // The slide-to-right exit plays only for a screen opened after terms were accepted earlier.
      overridePendingTransition(R.anim.animation_keep_screen, R.anim.animation_to_right);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Only a real language switch updates the shared language and rebinds; other configuration
    // changes leave the screen as is. Each rerun adds a fresh one-shot layout listener.
    if (!MainApplication.getLanguage().equals(Locale.getDefault().getLanguage())) {
      MainApplication.setLanguage(Locale.getDefault().getLanguage());
      bindTexts();
      adjustDisclaimerLayout();
    }
  }

  // Once laid out, shrinks the scroll view to the disclaimer content when the content is clearly shorter.
  private void adjustDisclaimerLayout() {
    float density = getResources().getDisplayMetrics().density;
    int screenHeight = getApplication().getApplicationContext().getResources().getDisplayMetrics().heightPixels;

    centralDisclaimer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Passes before both views have a nonzero measured height are ignored and the listener
        // stays registered for the next pass.
        if (scrollView.getMeasuredHeight() > 0 && centralDisclaimer.getMeasuredHeight() > 0) {
          // Removed on the first measured pass so the resize happens once per call of
          // adjustDisclaimerLayout.
          centralDisclaimer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

          // Pixel heights are divided by density to compare in dp.
          float scrollMeasured = scrollView.getMeasuredHeight() / density;
          float centralMeasured = centralDisclaimer.getMeasuredHeight() / density;

          if (centralDisclaimer.getMeasuredHeight() < scrollView.getMeasuredHeight()) {
            // Resizes only when the content is more than 10 dp shorter than the scroll view; for
            // example, 600 dp against 595 dp gives 5, so the layout stays unchanged.
            if ((scrollMeasured - centralMeasured) > 10) {

              // The bottom margin is the screen height minus the content height minus one
              // dimension: the top margin for English, the 15 spacing otherwise. With a 2000 px
              // screen, 1200 px content and 100 px dimension, the margin is 700 px.
              int adjustSize = (MainApplication.getLanguage().equals(Language.ENGLISH.getCode())) ?
                  screenHeight - centralDisclaimer.getMeasuredHeight() - (int) getResources().getDimension(R.dimen.disclaimer_top_margin) :
                  screenHeight - centralDisclaimer.getMeasuredHeight() - (int) getResources().getDimension(R.dimen.disclaimer_space_15);
              // New params replace the existing ones, so any layout rules set on the scroll view
              // in XML are not carried over.
              RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
              layoutParams.setMargins((int) getResources().getDimension(R.dimen.disclaimer_space_15),
                  (int) getResources().getDimension(R.dimen.disclaimer_top_margin),
                  (int) getResources().getDimension(R.dimen.disclaimer_space_15),
                  adjustSize);
              scrollView.setLayoutParams(layoutParams);
            }
          }
        }
      }
    });
  }

  @Override
  public void onBackPressed() {
    handleExit();
  }

  private void handleExit() {
    // Follows the library's stored acceptance, so a user who accepted earlier leaves with
    // RESULT_OK without pressing agree.
    if (TermsAndConditions.isAccepted()) {
      finishAccepted();
    } else {
      finishDeclined();
    }
  }

  private void finishDeclined() {
    setResult(RESULT_CANCELED, new Intent());
    finish();
  }

  private void finishAccepted() {
    setResult(RESULT_OK, new Intent());
    finish();
  }

  private void setupListeners() {
    acceptButton.setOnClickListener(v -> {
      // Network use is allowed before the true result is broadcast and the screen closes.
      TermsAndConditions.setNetworkAllowed(true);

      // Sent through LocalBroadcastManager, so only receivers in this app process see it.
      Intent intent = new Intent("br.ufc.great.termsandconditionslib.TERMS_RESULT");
      intent.putExtra("RESULT", true);
      LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

      finishAccepted();
    });

    declineButton.setOnClickListener(v -> {
      // Declining broadcasts false and leaves the network setting unchanged.
      Intent intent = new Intent("br.ufc.great.termsandconditionslib.TERMS_RESULT");
      intent.putExtra("RESULT", false);
      LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

      finishDeclined();
    });

    // The agree button is enabled only while the age checkbox is checked.
    ageAgreement.setOnCheckedChangeListener((compoundButton, isChecked) -> acceptButton.setEnabled(isChecked));
  }

  private void bindViews() {
    scrollView = findViewById(R.id.disclaimer_scroll_view);
    acceptButton = findViewById(R.id.bt_agree);
    declineButton = findViewById(R.id.bt_disagree);
    termsAndConditionsUse = findViewById(R.id.terms_and_conditions_use);
    disclaimerWelcome = findViewById(R.id.disclaimer_welcome);
    termsLink = findViewById(R.id.read_terms);
    disclaimerHeader = findViewById(R.id.disclaimer_header);
    ageAgreement = findViewById(R.id.age_agreement);
    centralDisclaimer = findViewById(R.id.central_disclaimer_layout);
    consentContainer = findViewById(R.id.consent_container);
  }

  private void bindTexts() {
    disclaimerWelcome.setText(getString(R.string.app_disclaimer_welcome, getString(R.string.app_name)));
    disclaimerHeader.setText(getString(R.string.app_disclaimer_header));
    termsAndConditionsUse.setText(getString(R.string.app_disclaimer_recommendation));
    termsLink.setText(getString(R.string.app_disclaimer_invite));
    ageAgreement.setText(getString(R.string.app_disclaimer_agreement));
    acceptButton.setText(getString(R.string.agree));
    declineButton.setText(getString(R.string.disagree));

    // Makes the terms and privacy phrases inside the recommendation text clickable, each opening
    // the library dialog of the matching type; rerunning after a language change keeps the phrases
    // in step with the new strings.
    TextLinks.linkify(termsAndConditionsUse, new Pair<>(getString(R.string.app_disclaimer_terms), v ->
            TermsAndConditions.showDialog(getSupportFragmentManager(), TermsAndConditions.DialogType.TERMS)),
        new Pair<>(getString(R.string.app_disclaimer_privacy), v ->
            TermsAndConditions.showDialog(getSupportFragmentManager(), TermsAndConditions.DialogType.PRIVACY))
    );

    // After acceptance only the informational parts stay; the welcome and consent controls are
    // hidden.
    if (TermsAndConditions.isAccepted()) {
      alreadyAccepted = true;
      disclaimerWelcome.setVisibility(View.GONE);
      consentContainer.setVisibility(View.GONE);
    }
  }
}
