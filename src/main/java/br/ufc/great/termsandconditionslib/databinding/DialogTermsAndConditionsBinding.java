/*
 * Abstract binding for the terms and conditions dialog layout. It exposes the dialog's views as
 * public final fields so callers can reach them directly, and it holds the dialog's view model.
 * DataBinderMapperImpl creates the concrete DialogTermsAndConditionsBindingImpl, which implements
 * setModel. Views are fixed at construction, so only the model can change after the binding is
 * built.
 */
package br.ufc.great.termsandconditionslib.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import br.ufc.great.termsandconditionslib.viewmodel.TermsAndConditionsViewModel;

public abstract class DialogTermsAndConditionsBinding extends ViewDataBinding {
  public final TextView bodyText;

  public final LinearLayout buttonsLayout;

  public final LinearLayout checkboxLayout;

  public final ImageView checkIcon;

  public final ImageView clearIcon;

  public final ImageView closeIcon;

  public final ScrollView contentScroll;

  public final ImageView expandIcon;

  public final TextView footerText;

  public final EditText inputText;

  public final ImageView logoImage;

  public final TextView negativeButton;

  public final TextView positiveButton;

  public final TextView titleText;

  /**
   * getModel returns whatever this field holds, which is null until something assigns it.
   */
  protected TermsAndConditionsViewModel mModel;

  protected DialogTermsAndConditionsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView logoImage, TextView headerText, ProgressBar progressBar,
      ScrollView contentScroll, LinearLayout termsLayout, TextView titleText, TextView bodyText,
      TextView positiveButton, TextView negativeButton, LinearLayout buttonsLayout, ImageView checkIcon,
      LinearLayout checkboxLayout, ImageView expandIcon, EditText inputText, ImageView clearIcon,
      TextView footerText, ImageView closeIcon) {
    // ViewDataBinding needs the binding component, root view and local field count before any view
    // fields are set.
    super(_bindingComponent, _root, _localFieldCount);
    this.logoImage = logoImage;
    this.contentScroll = contentScroll;
    this.titleText = titleText;
    this.bodyText = bodyText;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    this.buttonsLayout = buttonsLayout;
    this.checkIcon = checkIcon;
    this.checkboxLayout = checkboxLayout;
    this.expandIcon = expandIcon;
    this.inputText = inputText;
    this.clearIcon = clearIcon;
    this.footerText = footerText;
    this.closeIcon = closeIcon;
  }

  /**
   * The concrete binding decides how a new model is stored and shown.
   */
  public abstract void setModel(TermsAndConditionsViewModel model);

  public TermsAndConditionsViewModel getModel() {
    return mModel;
  }
}
