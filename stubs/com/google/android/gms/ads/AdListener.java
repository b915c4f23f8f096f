// Stand-in for the mobile-ads SDK: what an AdView tells about its ad.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdLoaded() {
  }

  public void onAdClicked() {
  }

  public void onAdFailedToLoad(LoadAdError error) {
  }
}
