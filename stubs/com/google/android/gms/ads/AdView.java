// Stand-in for the mobile-ads SDK: an ad service can't be had here, so this banner view loads no
// ad and says so through its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
  private String adUnitId;
  private AdListener adListener;

  public AdView(Context context) {
    super(context);
  }

  /**
   * Ignored here; the SDK stores the size for loading.
   */
  public void setAdSize(AdSize adSize) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void loadAd(AdRequest request) {
    if (adListener != null) {
      AdListener listener = adListener;
      post(() -> listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad: the ads stand-in serves none")));
    }
  }
}
