package br.ufc.great.termsandconditionslib.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import br.ufc.great.termsandconditionslib.viewmodel.TermsAndConditionsViewModel;

import com.lge.appcatalog.v2.R;

/**
 * Binds dialog_terms_and_conditions_lib to its model: texts and visibilities follow the model's
 * LiveData, the search field writes the target, and the icons step through the results.
 */
public class DialogTermsAndConditionsBindingImpl extends DialogTermsAndConditionsBinding {

  private final TextView headerText;
  private final LinearLayout termsLayout;

  public DialogTermsAndConditionsBindingImpl(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0,
        (ImageView) root.findViewById(R.id.logo_image), (TextView) root.findViewById(R.id.header_text),
        (ProgressBar) root.findViewById(R.id.progress_bar), (ScrollView) root.findViewById(R.id.content_scroll),
        (LinearLayout) root.findViewById(R.id.terms_layout), (TextView) root.findViewById(R.id.title_text),
        (TextView) root.findViewById(R.id.body_text), (TextView) root.findViewById(R.id.positive_button),
        (TextView) root.findViewById(R.id.negative_button), (LinearLayout) root.findViewById(R.id.buttons_layout),
        (ImageView) root.findViewById(R.id.check_icon), (LinearLayout) root.findViewById(R.id.checkbox_layout),
        (ImageView) root.findViewById(R.id.expand_icon), (EditText) root.findViewById(R.id.input_text),
        (ImageView) root.findViewById(R.id.clear_icon), (TextView) root.findViewById(R.id.footer_text),
        (ImageView) root.findViewById(R.id.close_icon));
    headerText = root.findViewById(R.id.header_text);
    termsLayout = root.findViewById(R.id.terms_layout);
  }

  @Override
  public void setModel(TermsAndConditionsViewModel model) {
    mModel = model;
    LifecycleOwner owner = getLifecycleOwner();
    bindVisibility(owner, model.getConnectionVisibility(), headerText);
    bindVisibility(owner, model.getConnectionViewVisibility(), termsLayout);
    bindVisibility(owner, model.getContentVisibility(), logoImage, titleText, positiveButton);
    bindVisibility(owner, model.getActionVisibility(), checkboxLayout);
    bindVisibility(owner, model.getNavVisibility(), footerText, expandIcon, checkIcon);
    bindVisibility(owner, model.getLinkVisibility(), negativeButton);
    model.getTitleRes().observe(owner, (Observer<Integer>) titleText::setText);
    model.getHighlightedText().observe(owner, bodyText::setText);
    model.getResultLabel().observe(owner, label -> {
      if (label instanceof Integer) footerText.setText((Integer) label);
      else footerText.setText(String.valueOf(label));
    });
    positiveButton.setOnClickListener(v -> model.showNavigation());
    clearIcon.setOnClickListener(v -> inputText.setText(""));
    closeIcon.setOnClickListener(v -> {
      inputText.setText("");
      model.clearTarget();
    });
    expandIcon.setOnClickListener(v -> model.previousResult());
    checkIcon.setOnClickListener(v -> model.nextResult());
    inputText.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

      @Override public void afterTextChanged(Editable s) {
        if (!s.toString().equals(model.getTarget().getValue())) model.getTarget().setValue(s.toString());
      }
    });
  }

  private static void bindVisibility(LifecycleOwner owner, LiveData<Integer> visibility, View... views) {
    visibility.observe(owner, value -> {
      for (View view : views) view.setVisibility(value);
    });
  }
}
