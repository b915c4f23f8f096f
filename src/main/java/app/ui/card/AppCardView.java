/*
 * Inflates one home-screen app card from a BlockItem, fills in its name, publisher and icon, and
 * handles taps on it. The layout depends on whether the item's package is installed. Installed
 * apps hide the ad label and place the name under the image slot. Other apps show the ad label,
 * put the name to its right and align the publisher with it. A tap opens the app or its store
 * link, then logs an "app" analytics event carrying the item name. getView hands the card to the
 * caller, which must add it to a parent.
 */
package app.ui.card;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lge.appcatalog.application.MainApplication;
import com.lge.appcatalog.bean.webservice.response.content.BlockItem;
import com.lge.appcatalog.v2.R;

import app.links.LinkOpener;
import app.support.Analytics;
import app.support.ImageLoader;

public class AppCardView implements View.OnClickListener {

  private BlockItem item;
  private View cardView;
  private Activity activity;

  public AppCardView(Activity activity, ViewGroup parent, BlockItem item) {

    this.activity = activity;
    this.item = item;

    // Passing false for attachToRoot means the parent only supplies layout params; the caller
    // attaches the view through getView.
    this.cardView 					= LayoutInflater.from(activity)
      .inflate(R.layout.cardview_home_app, parent, false);

    final TextView ad          	= cardView.findViewById(R.id.cardview_home_ad);
    final TextView name        	= cardView.findViewById(R.id.cardview_home_app_name);
    final TextView publisher   	= cardView.findViewById(R.id.cardview_home_app_publisher);
    final ImageView icon     	= cardView.findViewById(R.id.cardview_home_app_icon);

    name.setText(item.getName());
    publisher.setText(item.getAuthor());

    ProgressBar progressBar = cardView.findViewById(R.id.cardview_home_app_progress);
    ImageLoader.load(activity, item.getIcon(), icon, progressBar);

    // The installed state is checked once, when the card is built.
    if (LinkOpener.isPackageInstalled(activity, item.getPlayId())) {

      ad.setVisibility(View.GONE);

      final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) name.getLayoutParams();
      params.setMargins(0, 0, 0, 0);
      params.addRule(RelativeLayout.BELOW, R.id.cardview_home_app_image_slot);

      name.setLayoutParams(params);

    } else {

      ad.setVisibility(View.VISIBLE);

      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) name.getLayoutParams();
      // Converts a 3 dp left margin to pixels, so a density of 2.0 gives 6 px.
      params.setMargins((int) (3 * activity.getResources().getDisplayMetrics().density), 0, 0, 0);
      params.addRule(RelativeLayout.RIGHT_OF, R.id.cardview_home_ad);

      name.setLayoutParams(params);

      params = (RelativeLayout.LayoutParams) publisher.getLayoutParams();
      params.addRule(RelativeLayout.BELOW, R.id.cardview_home_app_name);
      params.addRule(RelativeLayout.ALIGN_LEFT, R.id.cardview_home_ad);
      params.addRule(RelativeLayout.BELOW, R.id.cardview_home_ad);

      publisher.setLayoutParams(params);
    }

    this.cardView.setOnClickListener(this);
  }

  public View getView() {
    return this.cardView;
  }

  @Override
  public void onClick(View v) {

    if (!MainApplication.isLanguageChanged()) return;

    // An installed package or an empty link opens the app, and the click is reported only when a
    // link exists. Only a non-installed item that has a link opens the store.
    if (LinkOpener.isPackageInstalled(activity, item.getPlayId())
        || TextUtils.isEmpty(item.getLink())) {

      if (!TextUtils.isEmpty(item.getLink())) {
        LinkOpener.reportClick(item.getLink());
      }

      LinkOpener.openApp(activity, item.getPlayId());

    } else {

      LinkOpener.openStore(activity, item.getLink());
    }

    // The cast requires the card's activity to be an AppCompatActivity. The event name is "app",
    // the parameter key is "app_click" and the value is the item name.
    Analytics.logEvent((AppCompatActivity) activity, Analytics.AnalyticsSource.APP.getLabel(), "app_click", item.getName());
  }
}
