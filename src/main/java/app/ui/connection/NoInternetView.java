/*
 * Controls an overlay with two states: a loading spinner, or a no-internet message whose reload
 * button calls the caller's listener. Each show method makes the root visible and sets the two
 * children to opposite visibilities. hide removes the whole overlay, including both children, from
 * the layout.
 */
package app.ui.connection;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lge.appcatalog.v2.R;

public class NoInternetView {

  private View rootView;
  private View noInternetLayout;
  private ProgressBar progressBar;

  public NoInternetView(View rootView, final View.OnClickListener reloadClickListener) {

    this.rootView = rootView;

    noInternetLayout = rootView.findViewById(R.id.relative_layout_no_internet);
    progressBar = rootView.findViewById(R.id.progress);
    ((Button) rootView.findViewById(R.id.btn_no_internet)).setOnClickListener(reloadClickListener);
  }

  public void hide() {
    rootView.setVisibility(View.GONE);
  }

  public void showLoading() {
    rootView.setVisibility(View.VISIBLE);
    noInternetLayout.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
  }

  public void showNoInternet() {
    rootView.setVisibility(View.VISIBLE);
    noInternetLayout.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
  }
}
